/*
 * Stand-in for the in-process configuration server library stcbase that 002_core's
 * LocalConnection loads through JNA (StcNativeLibrary). It holds no configuration of its own: each
 * connection is a socket to the stand-in server of stubs/bllserver, at the address the line
 * "address=host:port" of the configuration file names (StcSetConfigurationFile). It says the
 * 4-byte hello, sends each posted message as a 4-byte big-endian length and the body, and hands
 * each reply to the callback from a reader thread of its own.
 *
 * Build: gcc -shared -fPIC -pthread -o libstcbase.so stcbase.c
 */
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <arpa/inet.h>
#include <unistd.h>

#define MAX_CONNECTIONS 64

/* StcMessageCallback.invoke: the pointer is to the message bytes themselves. */
typedef void (*StcMessageCallback)(int connectionId, int length, const void *bytes);

typedef struct {
    int used;
    int fd;
    StcMessageCallback callback;
    pthread_t reader;
    pthread_mutex_t writeLock;
} Connection;

static Connection connections[MAX_CONNECTIONS];
static pthread_mutex_t tableLock = PTHREAD_MUTEX_INITIALIZER;
static char configurationFile[4096];

static Connection *connection_of(int connectionId)
{
    if (connectionId < 1 || connectionId > MAX_CONNECTIONS || !connections[connectionId - 1].used) {
        return NULL;
    }
    return &connections[connectionId - 1];
}

static int read_fully(int fd, void *buffer, size_t length)
{
    for (size_t done = 0; done < length;) {
        ssize_t n = recv(fd, (char *) buffer + done, length - done, 0);
        if (n <= 0) {
            return 0;
        }
        done += (size_t) n;
    }
    return 1;
}

static int write_fully(int fd, const void *buffer, size_t length)
{
    for (size_t done = 0; done < length;) {
        ssize_t n = send(fd, (const char *) buffer + done, length - done, MSG_NOSIGNAL);
        if (n <= 0) {
            return 0;
        }
        done += (size_t) n;
    }
    return 1;
}

/* Reads framed replies until the socket closes and hands each one to the callback. */
static void *read_messages(void *arg)
{
    Connection *c = arg;
    int connectionId = (int) (c - connections) + 1;
    uint32_t length;
    while (read_fully(c->fd, &length, sizeof length)) {
        length = ntohl(length);
        char *body = malloc(length > 0 ? length : 1);
        if (body == NULL || !read_fully(c->fd, body, length)) {
            free(body);
            break;
        }
        c->callback(connectionId, (int) length, body);
        free(body);
    }
    return NULL;
}

/* The value of the line "address=..." of the configuration file, without its line end. */
static int read_address(char *address, size_t size)
{
    FILE *file = fopen(configurationFile, "r");
    if (file == NULL) {
        return 0;
    }
    int found = 0;
    char line[512];
    while (!found && fgets(line, sizeof line, file) != NULL) {
        if (strncmp(line, "address=", 8) == 0) {
            line[strcspn(line, "\r\n")] = '\0';
            snprintf(address, size, "%s", line + 8);
            found = 1;
        }
    }
    fclose(file);
    return found;
}

/* Connects to host:port (the port after the last colon) and exchanges the hello; -1 on failure. */
static int open_socket(const char *address)
{
    char host[512];
    snprintf(host, sizeof host, "%s", address);
    char *colon = strrchr(host, ':');
    if (colon == NULL) {
        return -1;
    }
    *colon = '\0';
    struct addrinfo hints = {0}, *list;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, colon + 1, &hints, &list) != 0) {
        return -1;
    }
    int fd = -1;
    for (struct addrinfo *ai = list; ai != NULL && fd < 0; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(list);
    char hello[4];
    if (fd >= 0 && !(write_fully(fd, "STC ", 4) && read_fully(fd, hello, 4) && memcmp(hello, "STC ", 4) == 0)) {
        close(fd);
        fd = -1;
    }
    return fd;
}

int StcInit(int optionsGivenCount, const char **optionsGiven)
{
    return 1;
}

int StcSetConfigurationFile(const char *fileName)
{
    snprintf(configurationFile, sizeof configurationFile, "%s", fileName != NULL ? fileName : "");
    return 0;
}

/* The stand-in writes no log. */
int StcSetLogOutputDirectory(const char *directory)
{
    return 0;
}

/* The server takes messages without a login, so none is made here. Returns 0 on failure. */
int StcBllConnect(StcMessageCallback callback, const char *machineOrIpAddress, const char *loginName,
                  const char *cmdLine, int loginFlags)
{
    char address[512];
    if (machineOrIpAddress != NULL && machineOrIpAddress[0] != '\0') {
        snprintf(address, sizeof address, "%s", machineOrIpAddress);
    } else if (!read_address(address, sizeof address)) {
        fprintf(stderr, "stcbase: no address= line in the configuration file '%s'\n", configurationFile);
        return 0;
    }
    int fd = open_socket(address);
    if (fd < 0) {
        fprintf(stderr, "stcbase: can't connect to %s\n", address);
        return 0;
    }

    pthread_mutex_lock(&tableLock);
    int connectionId = 0;
    for (int i = 0; i < MAX_CONNECTIONS && connectionId == 0; i++) {
        Connection *c = &connections[i];
        if (!c->used) {
            c->fd = fd;
            c->callback = callback;
            pthread_mutex_init(&c->writeLock, NULL);
            if (pthread_create(&c->reader, NULL, read_messages, c) == 0) {
                c->used = 1;
                connectionId = i + 1;
            }
        }
    }
    pthread_mutex_unlock(&tableLock);
    if (connectionId == 0) {
        close(fd);
    }
    return connectionId;
}

int StcBllPostMessage(int connectionId, int xmlCommandLength, const void *xmlCommand)
{
    Connection *c = connection_of(connectionId);
    if (c == NULL || xmlCommandLength < 0) {
        return 0;
    }
    uint32_t length = htonl((uint32_t) xmlCommandLength);
    pthread_mutex_lock(&c->writeLock);
    int sent = write_fully(c->fd, &length, sizeof length) && write_fully(c->fd, xmlCommand, (size_t) xmlCommandLength);
    pthread_mutex_unlock(&c->writeLock);
    return sent;
}

/* Closes the socket, which ends the reader thread, and waits for it. */
int StcBllDisconnect(int connectionId)
{
    Connection *c = connection_of(connectionId);
    if (c == NULL) {
        return 0;
    }
    shutdown(c->fd, SHUT_RDWR);
    pthread_join(c->reader, NULL);
    close(c->fd);
    pthread_mutex_destroy(&c->writeLock);
    pthread_mutex_lock(&tableLock);
    c->used = 0;
    pthread_mutex_unlock(&tableLock);
    return 1;
}

int StcShutdown(void)
{
    for (int id = 1; id <= MAX_CONNECTIONS; id++) {
        StcBllDisconnect(id);
    }
    return 0;
}
