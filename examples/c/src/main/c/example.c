/*
 * A C host of Api, through the binding that tools.CApiGen generates (testcenter.h, libtc.so).
 * It starts the JVM (class path from CLASSPATH), builds a TestConfig tree, sets and reads a
 * property, walks the children with forEachChild, gets a property callback, and saves the tree
 * as XML in the folder given as the first argument (default: the working folder).
 */
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include "testcenter.h"
#include "TCconstant.h"

/* forEachChild calls this once per child; context is the counter passed to forEachChild */
static void visitChild(PropertyContainerHandle child, PropertyContainerHandle parent, void* context) {
    int* count = (int*) context;
    char* type = getPropertyContainerType(child);
    (*count)++;
    printf("child %d: %s\n", *count, type);
    freeString(type);
}

/* called when the registered property changes; context is the counter given at registration */
static void addressChanged(ChildIteratorHandle iterator, void* context) {
    volatile int* fired = (volatile int*) context;
    (*fired)++;
    printf("property callback fired\n");
}

int main(int argc, char** argv) {
    const char* folder = argc > 1 ? argv[1] : "./";
    int children = 0;
    volatile int fired = 0;
    int waited = 0;
    PropertyContainerHandle root, config, controller, ethernet, card;
    PropertyHandle property;
    RegistrationHandle registration;
    char* address;

    initWithoutDatabase();
    root = createPropertyContainerWoId(TCS_SAVEDTESTCONFIGINFO, "TestConfig");
    config = appendNewContainerWoId(root, "TestConfig", TCS_TESTCONFIGURATION);
    controller = appendNewContainerWoId(config, "TestConfig", TCS_CONTROLLER);
    ethernet = appendNewContainerWoId(controller, "TestConfig", TCS_ETHERNETCONFIG);
    card = appendNewContainerWoId(controller, "TestConfig", TCS_CARD);
    if (root == INVALID_HANDLE || card == INVALID_HANDLE) {
        printf("could not build the TestConfig tree\n");
        return 1;
    }

    property = getPropertyByName(ethernet, TCP_ADDRESS);
    registration = registerPropertyEventWoId(property, addressChanged, (void*) &fired);
    setPropertyValueByNameWoId(ethernet, TCP_ADDRESS, "127.0.0.2");
    address = getPropertyValueByName(ethernet, TCP_ADDRESS);
    printf("address: %s\n", address);
    freeString(address);

    forEachChild(controller, visitChild, &children);
    printf("children: %d\n", children);
    /* property events are delivered on a Java thread: wait up to 5 s for it */
    while (fired == 0 && waited++ < 50) {
        usleep(100000);
    }
    printf("property callbacks: %d\n", fired);

    printf("saved: %d\n", saveAsXml(root, (char*) folder, "example.xml"));
    unRegisterCallback(registration);
    freeHandle(registration);
    freeHandle(property);
    freeHandle(card);
    freeHandle(ethernet);
    freeHandle(controller);
    freeHandle(config);
    freeHandle(root);
    return 0;
}
