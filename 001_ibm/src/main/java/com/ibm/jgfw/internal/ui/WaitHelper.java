/*
 * Lock and flag for waitForUser, which waits on this object until a mouse press sets done and
 * notifies it.
 */
package com.ibm.jgfw.internal.ui;

/**
 * Wait helper
 */
class WaitHelper
{
  /**
   * Read and written only inside blocks synchronized on this helper, so the waiting thread sees
   * the mouse listener's update.
   */
  boolean done;
  final MainWindow window;

  WaitHelper(MainWindow window)
  {
    this.window = window;
    done = false;
  }
}
