// Stands in for the screen-size adaptation library's marker: an activity that implements it keeps the system density.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
