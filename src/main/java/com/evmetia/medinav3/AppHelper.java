/*
 * Default helper that adds nothing to BaseAppHelper's init hook.
 */
package com.evmetia.medinav3;

public class AppHelper extends BaseAppHelper {

    @Override
    public void onApplicationInit() {
        super.onApplicationInit();
    }

}
