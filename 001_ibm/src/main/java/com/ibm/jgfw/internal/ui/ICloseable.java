package com.ibm.jgfw.internal.ui;

/**
 * Interface implemented by components that can be closed
 */
public interface ICloseable
{
  /**
   * Tells the object to exit immediately
   */
  public void exit();
}
