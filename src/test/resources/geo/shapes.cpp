#include "shapes.h"
namespace geo {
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
