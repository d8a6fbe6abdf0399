/*
 * Stand-in for the AutoSize library's sub-units (see AutoSize): the units besides dp and sp.
 */
package me.jessyan.autosize.unit;

public enum Subunits {
    NONE
}
