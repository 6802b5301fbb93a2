/*
 * Plain pair of a pid and a name, with no response wrapper.
 */
package com.evmeto.musicnotation.buss.model;

public class DirInfo {

    public int pid;
    public String name;

}
