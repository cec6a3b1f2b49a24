/*
 * The reply to a Request, carried as a Parcelable: a status code, a message and a data map. The
 * answering side builds it through Builder.create. It is flattened with writeMap and read back
 * with readHashMap, with the fields in the same order both ways.
 */
package com.qihoo.messenger.internal.call;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * The answer to a Request: a code (0 success, 1 no instance, 2 no method, 3 failure), a message and
 * the data map holding the return value.
 */
public class Response implements Parcelable {
  private final int code;

  private final String message;

  /**
   * Values must be types Parcel.writeValue handles. After unmarshalling the map is a HashMap.
   */
  private final Map data;

  private Response(int code, String message, Map data) {
    this.code = code;
    this.message = message;
    this.data = data;
  }

  protected Response(Parcel in) {
    code = in.readInt();
    message = in.readString();
    // The class loader lets Parcelable values inside the map be rebuilt.
    data = in.readHashMap(Response.class.getClassLoader());
  }

  public static final Creator<Response> CREATOR = new Creator<Response>() {
    @Override
    public Response createFromParcel(Parcel in) {
      return new Response(in);
    }

    @Override
    public Response[] newArray(int size) {
      return new Response[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(code);
    dest.writeString(message);
    dest.writeMap(data);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public Map getData() {
    return data;
  }

  @Override
  public String toString() {
    return "Response{code=" + code + ", message='" + message + "', data=" + data + '}';
  }

  public static final class Builder {
    /**
     * Defaults to 0, so a Response built without calling code(...) reads as success.
     */
    private int code;

    private String message;

    private Map data;

    /**
     * Private, so Builder.create is the only way to get a builder.
     */
    private Builder() {
    }

    public static Builder create() {
      return new Builder();
    }

    public Builder code(int code) {
      this.code = code;
      return this;
    }

    public Builder message(String message) {
      this.message = message;
      return this;
    }

    public Builder data(Map data) {
      this.data = data;
      return this;
    }

    public Response build() {
      return new Response(code, message, data);
    }
  }
}
