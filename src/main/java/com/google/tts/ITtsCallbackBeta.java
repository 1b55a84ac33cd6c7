package com.google.tts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITtsCallbackBeta extends IInterface {
  void onUtterance(String utteranceId) throws RemoteException;

  public static abstract class Stub extends Binder
    implements ITtsCallbackBeta {
    public Stub() {
      attachInterface(this, "com.google.tts.ITtsCallbackBeta");
    }

    public static ITtsCallbackBeta asInterface(IBinder binder) {
      if (binder == null)
        return null;
      // A local object is used only if it really implements this interface; anything else is
      // wrapped in a proxy.
      IInterface localInterface = binder.queryLocalInterface("com.google.tts.ITtsCallbackBeta");
      if ((localInterface != null) && ((localInterface instanceof ITtsCallbackBeta)))
        return (ITtsCallbackBeta)localInterface;
      return new TtsCallbackBetaProxy(binder);
    }

    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Other codes go to the Binder default. The first call transaction leaves the switch and
      // is handled below.
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // The reply carries this descriptor so a remote caller can check which interface it is
      // talking to.
      case IBinder.INTERFACE_TRANSACTION:
        reply.writeString("com.google.tts.ITtsCallbackBeta");
        return true;
      case IBinder.FIRST_CALL_TRANSACTION:
      }
      // The descriptor must match the token written by the proxy, or the call is rejected before
      // the string is read.
      data.enforceInterface("com.google.tts.ITtsCallbackBeta");
      onUtterance(data.readString());
      return true;
    }

    static final class TtsCallbackBetaProxy
      implements ITtsCallbackBeta
    {
      private IBinder remote;

      TtsCallbackBetaProxy(IBinder binder)
      {
        this.remote = binder;
      }

      public final IBinder asBinder()
      {
        return this.remote;
      }

      public final void onUtterance(String utteranceId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.tts.ITtsCallbackBeta");
          data.writeString(utteranceId);
          // A one-way call does not block for the receiver and no reply is read, so the reply
          // parcel is null.
          this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
    }
  }
}
