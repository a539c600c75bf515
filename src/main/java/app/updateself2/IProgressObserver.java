/*
 * Defines a two-method progress callback as a Binder interface. ProgressObserverStub is the
 * receiving side. It attaches itself as the local interface under a fixed descriptor, and its
 * onTransact unpacks incoming parcels into calls to update or onStatus, which subclasses
 * implement.
 */
package app.updateself2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IProgressObserver extends IInterface {
    void onStatus(int status) throws RemoteException;
    void update(int progress, int max) throws RemoteException;

    abstract class ProgressObserverStub extends Binder implements IProgressObserver {
        public ProgressObserverStub() {
            attachInterface(this, "com.tallalix.updateself.update.IProgressObserver");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the descriptor query with the same string that attachInterface uses.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.tallalix.updateself.update.IProgressObserver");
                return true;
            } else {
                int progress;
                int max;
                int status;
                // Code 1 carries progress then max, and code 2 carries a status. Both check the
                // descriptor token first and write a no-exception reply; unknown codes fall
                // through to Binder's default handling.
                switch (code) {
                    case 1:
                        data.enforceInterface("com.tallalix.updateself.update.IProgressObserver");
                        progress = data.readInt();
                        max = data.readInt();
                        this.update(progress, max);
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface("com.tallalix.updateself.update.IProgressObserver");
                        status = data.readInt();
                        this.onStatus(status);
                        reply.writeNoException();
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }
}
