package com.valsaro.selfhelp.myaccount.wificalling;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.os.SystemClock;

import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.utils.Utils;

import java.lang.reflect.Method;

/**
 * Asks the GBA service on the device whether GBA is supported and whether the SIM suits it, then
 * stores the outcome in MyAccountPersistence. setGBASupported(2) means the bind or a reflective
 * call failed, or the GBA package is not part of the system, and 1 means the query succeeded.
 */
public class GBACheck
{
    private static final String GBA_PACKAGE_NAME = "javax.microedition.gba.android";
    
    private static final String GBA_SERVICE_INTERFACE_NAME = GBA_PACKAGE_NAME + ".IGbaService";
    private static final String GBA_SERVICE_STUB_NAME = GBA_SERVICE_INTERFACE_NAME + ".Stub";
    
    /**
     * Shared with the connection callback. These are volatile so the polling loop sees the
     * callback's writes.
     */
    private static volatile Context sContext;
    private static volatile boolean sRunning;
    
    /**
     * Synchronized so only one check uses sContext and sRunning at a time. Blocks the caller for
     * up to 30 seconds.
     */
    public static synchronized void checkGBA(Context context)
    {
        boolean bound = false;
        
        try
        {
            sContext = context;
            sRunning = true;
            
            Intent intent = new Intent(GBA_SERVICE_INTERFACE_NAME);
            // Since Android 5.0 a service is bound only through an explicit intent.
            intent.setPackage(GBA_PACKAGE_NAME);
            bound = context.bindService(intent, srvConnListenerImpl, Context.BIND_AUTO_CREATE);
            if (!bound)
            {
                MyAccountPersistence.setGBASupported(2);
            }
            else
            {
                long start = SystemClock.uptimeMillis();
                // Polls every 100 ms until onConnected clears sRunning or 30000 ms of uptime pass.
                // On a timeout, the stored GBA values are left as they were.
                while (sRunning && SystemClock.uptimeMillis() - start < 30000L)
                {
                    Utils.sleep(100);
                }
            }
        }
        catch (Exception ex)
        {
            MyAccountPersistence.setGBASupported(2);
        }
        finally
        {
            // Unbind only after a successful bind. The static state is reset on every exit path,
            // including exceptions.
            if (bound)
            {
                try { context.unbindService(srvConnListenerImpl); } catch (Exception ignore) { }
            }
            sContext = null;
            sRunning = false;
        }
    }
    
    private static ServiceConnection srvConnListenerImpl = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            onConnected(service);
        }
        
        public void onServiceDisconnected(ComponentName className)
        {
        }
    };
    
    private static void onConnected(IBinder service)
    {
        try
        {
            // The interface classes live in the GBA package, not this app, so they are loaded
            // through that package's class loader and called by reflection. Only the phone's own
            // (system) GBA package is trusted with that: an installed app may take its name.
            if ((sContext.getPackageManager().getApplicationInfo(GBA_PACKAGE_NAME, 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0)
            {
                throw new SecurityException(GBA_PACKAGE_NAME + " is not a system package");
            }
            Context context = sContext.createPackageContext(GBA_PACKAGE_NAME, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            ClassLoader cl = context.getClassLoader();
            Class<?> iGbaServiceClass = cl.loadClass(GBA_SERVICE_INTERFACE_NAME);
            // Stub is a nested class of the interface and is found by canonical name among its
            // public member classes.
            Class<?>[] iGbaServiceClass_getClasses = iGbaServiceClass.getClasses();
            Class<?> iGbaServiceStubClass = null;
            for (Class<?> cls : iGbaServiceClass_getClasses)
            {
                if (GBA_SERVICE_STUB_NAME.equals(cls.getCanonicalName()))
                {
                    iGbaServiceStubClass = cls;
                    break;
                }
            }
            
            Method asInterfaceDescriptorMethod = iGbaServiceStubClass.getMethod("asInterface", IBinder.class);
            Object gbaService = asInterfaceDescriptorMethod.invoke(null, service);
            
            Method getGbaAuthManagerMethod = iGbaServiceClass.getMethod("getGbaAuthManager", new Class[] { });
            Object gbaAuthManager = getGbaAuthManagerMethod.invoke(gbaService);
            
            Method isGbaSupportedMethod = gbaAuthManager.getClass().getMethod("isGbaSupported", new Class[] { });
            Object isGbaSupportedMethodResult = isGbaSupportedMethod.invoke(gbaAuthManager);
            Integer result = (Integer) isGbaSupportedMethodResult;
            
            // Every reflective call succeeded, so GBA counts as supported. Only a result of 2
            // marks the SIM as fit; any other value flags it as wrong.
            MyAccountPersistence.setGBASupported(1);
            switch (result)
            {
                case 1: MyAccountPersistence.setGBAWrongSim(true); break;
                case 2: MyAccountPersistence.setGBAWrongSim(false); break; // Sim card is good for GBA
                default: MyAccountPersistence.setGBAWrongSim(true); break;
            }
        }
        catch (Exception ex)
        {
            MyAccountPersistence.setGBASupported(2);
        }
        // Runs after both success and failure, so the wait in checkGBA can end early.
        sRunning = false;
    }
}
