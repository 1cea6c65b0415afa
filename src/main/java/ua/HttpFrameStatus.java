/*
 * Seven status constants with no fields or methods of their own.
 */
package ua;

public enum  HttpFrameStatus {
    MALFORMED_HTTP_FRAME,
    HTTP_FRAME_OK,
    HTTP_READING_ERROR,
    HTTP_WRONG_VERSION,
    HTTP_STATE_NONE,
    SOCKET_ERROR,
    HTTP_BODY_PARSE_ERROR
}
