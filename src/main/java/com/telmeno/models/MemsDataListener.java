package com.telmeno.models;

/** Receives each published buffer of motion samples. */
public interface MemsDataListener {
    void onMemsData(MemsBuffer buffer);
}
