package com.ibm.jgfw.plugin;

/*******************************************************************************
 * Code Rally plugin for running a test
 ******************************************************************************/
public class TestAction extends LaunchAction {
}
