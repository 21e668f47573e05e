package com.obletor.freemonkey;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host fix, not app code: Android's getIdentifier accepts "@drawable/name", but Robolectric's copy
 * of the resource-name parser does not skip the leading '@' and returns 0. This strips it and calls
 * the real method.
 */
@Implements(Resources.class)
public class AtNameResourcesShadow extends ShadowResources {

    @RealObject private Resources realResources;

    @Implementation
    public int getIdentifier(String name, String defType, String defPackage) {
        // A name that is null throws here. Only one leading '@' is dropped, so "@@drawable/x"
        // still reaches the parser with one '@'.
        String plainName = name.startsWith("@") ? name.substring(1) : name;
        // @Direct runs the real Resources method instead of this shadow, so the call does not come
        // back here and loop.
        return reflector(ResourcesDirect.class, realResources).getIdentifier(plainName, defType, defPackage);
    }

    @ForType(Resources.class)
    interface ResourcesDirect {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
