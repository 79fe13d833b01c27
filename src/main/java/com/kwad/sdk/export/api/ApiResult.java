/*
 * Plain holder for a numeric result code and a message string.
 */
package com.kwad.sdk.export.api;

public class ApiResult {

  public int code;

  public String message;

}
