// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

import java.util.HashMap;

public class VgFunctorDescriptorMap extends HashMap<String, VgFunctorDescriptorRefPtr> {
    public void set(String channel, VgFunctorDescriptorRefPtr functor) {
        put(channel, functor);
    }
}
