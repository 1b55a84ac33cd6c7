/*
 * Defines a Binder interface that delivers one callback, onUtterance with an utterance id, from
 * one process to another. Stub is the receiving side. Its asInterface returns the local object
 * when the binder lives in the same process and otherwise wraps the binder in TtsCallbackProxy.
 * The proxy writes the interface token and the id into a parcel and sends a one-way transaction,
 * which Stub.onTransact checks and passes to onUtterance. The descriptor string must be identical
 * in attachInterface, writeInterfaceToken and enforceInterface, or calls are rejected.
 */
package com.google.tts;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITTSCallback extends IInterface {
	public void onUtterance(String utteranceId) throws RemoteException;

	public static abstract class Stub extends Binder implements ITTSCallback {
		public Stub() {
			// Registering under the descriptor lets queryLocalInterface in asInterface find this
			// object when caller and receiver share a process.
			attachInterface(this, "com.google.tts.ITTSCallback");
		}

		public static ITTSCallback asInterface(IBinder binder) {
			// A null binder yields null instead of a proxy.
			if (binder == null)
				return null;
			IInterface localInterface = binder
					.queryLocalInterface("com.google.tts.ITTSCallback");
			if ((localInterface != null)
					&& ((localInterface instanceof ITTSCallback)))
				return (ITTSCallback) localInterface;
			return new TtsCallbackProxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data,
				Parcel reply, int flags) throws RemoteException {
			switch (code) {
			default:
				// Codes this interface does not define, such as dump or ping, are left to Binder's
				// own handling.
				return super.onTransact(code, data, reply,
						flags);
			// The caller asks for the descriptor, which must match the one written by the proxy.
			case IBinder.INTERFACE_TRANSACTION:
				reply.writeString("com.google.tts.ITTSCallback");
				return true;
			case IBinder.FIRST_CALL_TRANSACTION:
				// Throws SecurityException when the token written by the sender does not match
				// this descriptor.
				data.enforceInterface("com.google.tts.ITTSCallback");
				// Reads in the order the proxy wrote: the token first, then the utterance id.
				onUtterance(data.readString());
				return true;
			}
		}

		static final class TtsCallbackProxy implements ITTSCallback {
			private IBinder remote;

			TtsCallbackProxy(IBinder binder) {
				this.remote = binder;
			}

			public final IBinder asBinder() {
				// Returns the remote binder rather than this proxy, so asInterface on it still
				// reaches the remote object.
				return this.remote;
			}

			public final void onUtterance(String utteranceId)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.google.tts.ITTSCallback");
					data.writeString(utteranceId);
					// A one-way call returns without waiting, so no reply parcel is needed.
					this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
					return;
				} finally {
					// Recycling in finally returns the parcel to the pool even when transact
					// throws.
					data.recycle();
				}
			}
		}
	}
}
