/*
 * Empty subclass of BaseClassFactory, constructible only within this package.
 */
package com.evmetia.medinav3;

public class ClassFactory extends BaseClassFactory {
    ClassFactory() {

    }

}
