#include "shapes.h"
namespace geo {
double Shape::area() {
    return 0;
}
double Circle::area() {
    return 3.14159 * radius * radius;
}
void notify(int code) {
    code = code + 1;
}
void run() {
    notify(1);
}
void stop() {
    notify(0);
}
}
void added(int n) {
}
