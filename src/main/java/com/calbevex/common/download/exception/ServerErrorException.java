package com.calbevex.common.download.exception;

/**
 * The download server answered with an error status.
 */
public class ServerErrorException extends Exception {
}
