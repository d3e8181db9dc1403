namespace geo {
class Shape {
public:
    virtual double area();
};
class Circle : public Shape {
public:
    double area();
    double radius;
};
typedef void (*Callback)(int);
Circle unit;
}
