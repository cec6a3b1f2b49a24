/*
 * Carries one call as a Parcelable. The calling side assembles it through Builder, writeToParcel
 * flattens it, and the Parcel constructor rebuilds it through CREATOR in the receiving process.
 * The four fields are always written and read in the same fixed order: channel name, method name,
 * signature, args.
 */
package com.qihoo.messenger.internal.call;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * One call across the channel: the channel (service) name, the method and its signature, and the
 * encoded arguments.
 */
public class Request implements Parcelable {
  private final String channelName;

  private final String methodName;

  private final String signature;

  /**
   * Each element must be a type Parcel.writeValue can handle, or writeToParcel throws while
   * marshalling.
   */
  private final Object[] args;

  private Request(String channelName, String methodName, String signature, Object[] args) {
    this.channelName = channelName;
    this.methodName = methodName;
    this.signature = signature;
    this.args = args;
  }

  protected Request(Parcel in) {
    channelName = in.readString();
    methodName = in.readString();
    signature = in.readString();
    // Reading with this class's loader lets Parcelables among the arguments be rebuilt. A null
    // args array is written as length -1 and comes back as null.
    args = in.readArray(Request.class.getClassLoader());
  }

  public static final Creator<Request> CREATOR = new Creator<Request>() {
    @Override
    public Request createFromParcel(Parcel in) {
      return new Request(in);
    }

    @Override
    public Request[] newArray(int size) {
      return new Request[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(channelName);
    dest.writeString(methodName);
    dest.writeString(signature);
    dest.writeArray(args);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getChannelName() {
    return channelName;
  }

  public String getMethodName() {
    return methodName;
  }

  public String getSignature() {
    return signature;
  }

  public Object[] getArgs() {
    return args;
  }

  @Override
  public String toString() {
    // Arrays.toString prints "null" for a null args array instead of throwing.
    return "Request{channelName='" + channelName + "', methodName='" + methodName + "', signature='" + signature + "', args=" + Arrays.toString(args) + '}';
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Fields left unset stay null, and build performs no checks.
   */
  public static final class Builder {
    private String channelName;

    private String methodName;

    private String signature;

    private Object[] args;

    public Builder channelName(String channelName) {
      this.channelName = channelName;
      return this;
    }

    public Builder methodName(String methodName) {
      this.methodName = methodName;
      return this;
    }

    public Builder signature(String signature) {
      this.signature = signature;
      return this;
    }

    public Builder args(Object[] args) {
      this.args = args;
      return this;
    }

    /**
     * The args array is stored as it is, so later changes to it by the caller show in the built
     * Request.
     */
    public Request build() {
      return new Request(channelName, methodName, signature, args);
    }
  }
}
