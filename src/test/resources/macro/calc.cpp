#define SQUARE(x) ((x) * (x))
// squares a number
int square(int v) {
    return SQUARE(v);
}
