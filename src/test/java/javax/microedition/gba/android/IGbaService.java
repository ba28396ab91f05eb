package javax.microedition.gba.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stands in, for the tests, for the phone's GBA service interface: part of the phone's system
 * image, not of this app, which loads it from the GBA package by name and calls it by reflection
 * (GBACheck). Only what GBACheck calls: Stub.asInterface and getGbaAuthManager, whose result
 * answers isGbaSupported(). The service behind it is WiFiCallingTest's phone.
 */
public interface IGbaService extends IInterface {

    Object getGbaAuthManager();

    abstract class Stub extends Binder implements IGbaService {
        public static IGbaService asInterface(IBinder binder) {
            return binder == null ? null : (IGbaService) binder.queryLocalInterface(IGbaService.class.getName());
        }
    }
}
