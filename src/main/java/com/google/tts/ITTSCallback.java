package com.google.tts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITTSCallback extends IInterface {
	public void onUtterance(String paramString) throws RemoteException;

	public static abstract class Stub extends Binder implements ITTSCallback {
		public Stub() {
			// Registers this object as the local implementation, so asInterface in the same
			// process returns it directly instead of a proxy.
			attachInterface(this, "com.google.tts.ITTSCallback");
		}

		/**
		 * Returns null for a null binder, the object itself when it lives in this process, and
		 * otherwise a proxy that marshals calls over Binder.
		 */
		public static ITTSCallback asInterface(IBinder paramIBinder) {
			if (paramIBinder == null)
				return null;
			IInterface localIInterface = paramIBinder
					.queryLocalInterface("com.google.tts.ITTSCallback");
			if ((localIInterface != null)
					&& ((localIInterface instanceof ITTSCallback)))
				return (ITTSCallback) localIInterface;
			return new TtsCallbackProxy(paramIBinder);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int paramInt1, Parcel paramParcel1,
				Parcel paramParcel2, int paramInt2) throws RemoteException {
			switch (paramInt1) {
			default:
				return super.onTransact(paramInt1, paramParcel1, paramParcel2,
						paramInt2);
			// IBinder.INTERFACE_TRANSACTION: the caller asks for the descriptor, which must match
			// the one written by the proxy.
			case 1598968902:
				paramParcel2.writeString("com.google.tts.ITTSCallback");
				return true;
			case 1:
				// Rejects a parcel whose interface token differs from this descriptor before any
				// argument is read.
				paramParcel1.enforceInterface("com.google.tts.ITTSCallback");
				onUtterance(paramParcel1.readString());
				return true;
			}
		}

		static final class TtsCallbackProxy implements ITTSCallback {
			private IBinder remote;

			TtsCallbackProxy(IBinder paramIBinder) {
				this.remote = paramIBinder;
			}

			public final IBinder asBinder() {
				return this.remote;
			}

			public final void onUtterance(String paramString)
					throws RemoteException {
				Parcel localParcel = Parcel.obtain();
				try {
					localParcel.writeInterfaceToken("com.google.tts.ITTSCallback");
					localParcel.writeString(paramString);
					// Flag 1 is FLAG_ONEWAY, so the call returns without waiting and no reply
					// parcel is needed.
					this.remote.transact(1, localParcel, null, 1);
					return;
				} finally {
					localParcel.recycle();
				}
			}
		}
	}
}
