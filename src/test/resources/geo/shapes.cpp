#include "shapes.h"
namespace geo {
double Shape::area() {
    return 0;
}
double Circle::area() {
    return 3.14 * radius * radius;
}
void notify(int code) {
}
void subscribe(Callback cb) {
    cb(0);
}
void run() {
    notify(1);
    subscribe(&notify);
}
}
