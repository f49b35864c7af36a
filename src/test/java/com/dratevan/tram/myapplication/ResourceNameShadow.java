package com.dratevan.tram.myapplication;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Android's getIdentifier takes a name with a leading '@', as TravelType.setImage passes it
 * ("@drawable/reddot"); Robolectric's resource table doesn't, so this strips it first.
 */
@Implements(Resources.class)
public class ResourceNameShadow extends ShadowResources {
    @RealObject Resources resources;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        return reflector(ResourcesReflector.class, resources).getIdentifier(name.replaceFirst("^@", ""), defType, defPackage);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
