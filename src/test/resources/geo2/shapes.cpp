#include "shapes.h"
namespace geo {
double Circle::area() {
    return 3.14 * radius * radius;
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
