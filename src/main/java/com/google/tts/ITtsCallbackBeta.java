package com.google.tts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITtsCallbackBeta extends IInterface {
  void onUtterance(String paramString) throws RemoteException;

  public static abstract class Stub extends Binder
    implements ITtsCallbackBeta {
    public Stub() {
      attachInterface(this, "com.google.tts.ITtsCallbackBeta");
    }

    public static ITtsCallbackBeta asInterface(IBinder paramIBinder) {
      if (paramIBinder == null)
        return null;
      // A local object is used only if it really implements this interface; anything else is
      // wrapped in a proxy.
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.google.tts.ITtsCallbackBeta");
      if ((localIInterface != null) && ((localIInterface instanceof ITtsCallbackBeta)))
        return (ITtsCallbackBeta)localIInterface;
      return new TtsCallbackBetaProxy(paramIBinder);
    }

    public IBinder asBinder() {
      return this;
    }

    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      // Codes other than 1 and the descriptor query go to the Binder default. Case 1 leaves the
      // switch and is handled below.
      switch (paramInt1)
      {
      default:
        return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      // IBinder.INTERFACE_TRANSACTION: the reply carries this descriptor so a remote caller can
      // check which interface it is talking to.
      case 1598968902:
        paramParcel2.writeString("com.google.tts.ITtsCallbackBeta");
        return true;
      case 1:
      }
      // The descriptor must match the token written by the proxy, or the call is rejected before
      // the string is read.
      paramParcel1.enforceInterface("com.google.tts.ITtsCallbackBeta");
      onUtterance(paramParcel1.readString());
      return true;
    }

    static final class TtsCallbackBetaProxy
      implements ITtsCallbackBeta
    {
      private IBinder remote;

      TtsCallbackBetaProxy(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }

      public final IBinder asBinder()
      {
        return this.remote;
      }

      public final void onUtterance(String paramString)
        throws RemoteException
      {
        Parcel localParcel = Parcel.obtain();
        try
        {
          localParcel.writeInterfaceToken("com.google.tts.ITtsCallbackBeta");
          localParcel.writeString(paramString);
          // Flag 1 is FLAG_ONEWAY: the call does not block for the receiver and no reply is read,
          // so the reply parcel is null.
          this.remote.transact(1, localParcel, null, 1);
          return;
        }
        finally
        {
          localParcel.recycle();
        }
      }
    }
  }
}
