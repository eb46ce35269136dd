package com.sina.mail.api;

/**
 * Thrown by HttpHelper when the server answers with a status other than 200; the message is
 * "status reason".
 */
public class ApiException extends Exception {

  private static final long serialVersionUID = 1L;

  public ApiException(String message) {
    super(message);
  }
}
