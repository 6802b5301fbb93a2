/*
 * Serializable group layout record with a column, a base column and an expanded flag, kept in
 * MeasureModule.groupInfo.
 */
package com.evmeto.musicnotation.buss.musiclib;

import java.io.Serializable;

public class GroupInfoModule implements Serializable {

    public int column;
    public int baseColumn;
    public boolean expanded;


}
