/*
 * Starts the challenge JAR as an external Java process, either plainly or under the JDI debugger.
 * getLaunchConfiguration finds or creates a configuration whose challenge attribute holds the
 * type, and configuration.launch runs it in the requested mode. In run mode, launch starts the
 * process and adds it to the launch. In debug mode it picks a port, opens a JDI socket listener,
 * starts the process with a JDWP agent that connects back to that port, and retries accept until a
 * VM arrives. The project field, resolved once in the constructor, supplies both the class
 * location passed to the process and the source locator.
 */
package com.ibm.jgfw.plugin;

import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.ListeningConnector;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.jdi.Bootstrap;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.debug.core.JDIDebugModel;
import org.eclipse.jdt.launching.sourcelookup.JavaSourceLocator;

/**
 * Delegate for launching the challenges
 */
public class LaunchConfigurationDelegate implements ILaunchConfigurationDelegate {
	
	/**
	 * The launch manager looks up the configuration type by this id in getLaunchConfiguration.
	 */
	private static final String LAUNCH_CONFIGURATION_TYPE_ID = "com.ibm.jgfw.launchConfigurationType";
	
	/**
	 * Launch challenge types
	 */
	public static final String CHALLENGE_TYPE_KEY = "challenge";
	/**
	 * LaunchConfigurationTab selects its combo by this value and writes back the combo index, so
	 * these numbers must stay equal to the order of the tab's combo items.
	 */
	public static final int CHALLENGE_TYPE_TEST = 0;
	public static final int CHALLENGE_TYPE_TEST_TOURNAMENT = 1;

	/**
	 * Project containing the challenges
	 */
	protected IProject project;
	
	/**
	 * Find the project
	 */
	public LaunchConfigurationDelegate() {
		String name = LaunchPlugin.getResource("%projectName");
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// getProject returns a handle even if no such project exists; the name comes from the same
		// resource key the new-project wizard uses as its initial name.
		project = workspace.getRoot().getProject(name);

	}
	/**
	 * @see ILaunchConfigurationDelegate#launch(ILaunchConfiguration, String, ILaunch, IProgressMonitor)
	 */
	public void launch(final ILaunchConfiguration configuration, String mode, final ILaunch launch, IProgressMonitor monitor) throws CoreException {
		
		// A configuration without the attribute reads as -1 and is ignored without error.
		final int type = configuration.getAttribute(CHALLENGE_TYPE_KEY, -1);
		if (type < 0) {
			return;
		}
		
		// try to run, if so desired
		if (ILaunchManager.RUN_MODE.equals(mode)) {
			try {
				// Run mode passes no port and no debug flags; a failure is only logged, so the
				// launch ends with no process and no error shown.
				launch.addProcess(launchProcess(launch, false, 0, type));
			} catch (Exception e) {
				Trace.trace("Error launching", e);
			}
			return;
		}
		
		// try to get debug port
		int port = -1;
		String portKey = "%debugPort";
		try {
			// If the key has no value, getResource returns the key itself, parseInt throws, and
			// port stays -1.
			port = Integer.parseInt(LaunchPlugin.getResource(portKey));
		} catch (Exception otherException) {
			// ignore
		}
	
		// didn't get port, so try to find one
		if (port <= 0)
			port = SocketUtil.findUnusedLocalPort("", 5002, 15000);
		Trace.trace("Debug launch port: " + port);
			
	
		// if can't find a port, then we can't debug
		if (port <= 0) {
			// Without a port there is no address for the JDWP agent to connect to, so a debug
			// launch stops here.
			throw new CoreException(new Status(
				IStatus.ERROR,
				"com.ibm.coderally",
				0, 
				LaunchPlugin.getResource("%errorCouldNotFindDebugPort"),
				null));
		}
	
		// setup debug arguments
		ListeningConnector connector = getConnector();
		if (connector == null) {
			Trace.trace("No connector available");
			throw new CoreException(new Status(
			IStatus.ERROR,
			"com.ibm.coderally",
			0, 
			LaunchPlugin.getResource("%errorCouldNotLaunch"),
			null));
		}
	
		// The SocketListen connector's "port" argument sets where it listens, and "timeout" caps
		// each accept call at 3000 ms.
		Map arguments = connector.defaultArguments();
		Connector.IntegerArgument portNum = (Connector.IntegerArgument)arguments.get("port");
		portNum.setValue(port);
		Connector.IntegerArgument timeout = (Connector.IntegerArgument)arguments.get("timeout");
		final int TIMEOUT_INTERVAL = 3000;
		timeout.setValue(TIMEOUT_INTERVAL);
	
		// launch
		Process child = null;
		IProcess process = null;
		try {
			try {
				// Listening must start before the child runs, because the -Xrunjdwp option has no
				// server=y, so the child's agent connects out to localhost:port rather than
				// waiting.
				connector.startListening(arguments);
				try {
					process = launchProcess(launch, true, port, type);
				} catch (IOException e) {
					if (child != null)
						child.destroy();
					throw new CoreException(new Status(
					IStatus.ERROR, "com.ibm.coderally", 0, 
					LaunchPlugin.getResource("%errorCouldNotLaunch"), e));
				}
				
				// pause to give process a chance to initialize
				final int LISTEN_INTERVAL = 4000;
				try {
					// Waits 4000 ms before the first accept so the child has time to start its
					// agent.
					Thread.sleep(LISTEN_INTERVAL);
				} catch (InterruptedException e) {
					// ignore
				}
				
				// Up to 5 accepts, each waiting up to 3000 ms; with the initial pause, a child
				// that never connects is given about 4 + 5 × 3 = 19 seconds. Only an
				// InterruptedIOException leads to another attempt; any other exception leaves the
				// loop for the outer catch.
				final int MAX_CONNECT_ATTEMPTS = 5;
				int attempt = MAX_CONNECT_ATTEMPTS;
				while (attempt > 0) {
					try {
						attempt--;
						VirtualMachine vm = connector.accept(arguments);
						// Only Eclipse's own JDI implementation exposes setRequestTimeout, so
						// other VirtualMachine implementations keep their defaults.
						if (vm instanceof org.eclipse.jdi.VirtualMachine) {
							final int REQUEST_TIMEOUT = TIMEOUT_INTERVAL;
							((org.eclipse.jdi.VirtualMachine)vm).setRequestTimeout(REQUEST_TIMEOUT);
						}
						// The last two flags allow the user to terminate and to disconnect the
						// target.
						IDebugTarget debugTarget = JDIDebugModel.newDebugTarget(
										launch,
										vm,
										getDebugTargetName("localhost:"+port), 
										process, true, true );		
						launch.addDebugTarget(debugTarget);
						launch.addProcess(process);
						launch.setSourceLocator(getSourceLocator());
						// Returning here still runs the finally block, so the listener is closed
						// on success as well.
						return;
					} catch (InterruptedIOException e) {
						Trace.trace("Trying to reconnect to server... " + attempt, e);
						// next attempt
					}
				}
			} finally {
				connector.stopListening(arguments);
			}
		} catch (Exception e) {
			// This also catches the CoreException built for an IOException above, so every failure
			// reaches the generic error thrown below.
			Trace.trace("Error launching connector", e);
		}
	
		// if fell through, then didn't launch
		if (process != null)
			process.terminate();
		// Reached when all attempts time out or anything failed; a started process is terminated
		// first so it does not keep running.
		Trace.trace("Could not launch");
		throw new CoreException(new Status(
		IStatus.ERROR, "com.ibm.coderally", 0, 
		LaunchPlugin.getResource("%errorCouldNotLaunch"), null));
			
	}

	protected ISourceLocator getSourceLocator() {
		try {
			// Source lookup is offered only for a project with the Java nature; otherwise, or on
			// any exception, the launch gets no source locator.
			if (project.hasNature(JavaCore.NATURE_ID)) {
				IJavaProject jproject = (IJavaProject)project.getNature(JavaCore.NATURE_ID);
				return new JavaSourceLocator(jproject);
			}
		} catch (Exception e) {
			// ignore
		}
		return null;
	}
	
	protected ListeningConnector getConnector() {
		List connectors = Bootstrap.virtualMachineManager().listeningConnectors();
		ListeningConnector connector = null;
		for (int i = 0; i < connectors.size(); i++) {
			ListeningConnector c = (ListeningConnector)connectors.get(i);
			// Returns the first listening connector named com.sun.jdi.SocketListen, or null if
			// none matches.
			if ("com.sun.jdi.SocketListen".equals(c.name())) {
				connector = c;
				break;
			}
		}
		return connector;
	}
	/**
	 * Return a string representation of an array of command line arguments
	 */
	protected static String renderCommandLine(String[] commandLine) {
		// Null or empty input gives ""; otherwise elements are joined with single spaces and not
		// quoted, e.g. {"java","-jar","a.jar"} gives "java -jar a.jar".
		if (commandLine == null)
			return "";
		if (commandLine.length < 1)
			return "";
		StringBuffer buf = new StringBuffer(commandLine[0]);
		for (int i = 1; i < commandLine.length; i++) {
			buf.append(' ');
			buf.append(commandLine[i]);
		}
		return buf.toString();
	}
	/**
	 * Get the name of the process used to run the challenge
	 */
	protected String getProcessName() {
		return LaunchPlugin.getResource("%processName");
	}
	/**
	 * Get the name of the debug target used to debug the challenge
	 */
	protected String getDebugTargetName(String host) {
		// The host string fills the {0} placeholder of the resource through MessageFormat.
		return LaunchPlugin.getResource("%debugTargetName", host);
	}	

	/**
	 * Get the name of the JRE used to run a challenge
	 */
	protected String getJREExecutable() {
		// Any os.name containing "win", in any case, selects javaw.exe; the name has no directory,
		// so the operating system's search path finds it.
		String osName = System.getProperty("os.name");
		if (osName.toLowerCase().indexOf("win") >= 0)
			return "javaw.exe";
		else
			return "java";
	}
	/**
	 * Builds the command in this order: executable, -jar, debug options, -Dcode.location, the
	 * challenge JAR path, the challenge flag and the state directory. Any IOException goes to the
	 * caller.
	 */
	protected IProcess launchProcess(ILaunch launch, boolean debug, int port, int challengeType) throws IOException {
		
		List commandList = new ArrayList();
	
		// find Java executable
		commandList.add(getJREExecutable());
		commandList.add("-jar");
			
		// specify args for remote debugging
		if (debug) {
			commandList.add("-Xdebug");
			commandList.add("-Xnoagent");
			commandList.add("-Djava.compiler=NONE");
			// The agent connects to localhost on the port the listener in launch is using.
			commandList.add("-Xrunjdwp:transport=dt_socket,address=localhost:" + port);
			commandList.add("-Dtimelimits=false");
		}
	
		// find the location of the classes
		IPath location = project.getLocation();
		// The location starts as the project's own location and is replaced by the file-system
		// path of the Java output folder; a JavaModelException keeps the location reached so far.
		try {
			IJavaProject javaProject = JavaCore.create(project);
			location = javaProject.getOutputLocation();
			IContainer container = ResourcesPlugin.getWorkspace().getRoot();
			IFolder folder= container.getFolder(location);
			location = folder.getLocation();
		} catch (JavaModelException e) {
			Trace.trace("Error getting Java output location", e);
		}
		// getLocation returns null for a project that does not exist, which is turned into an
		// IOException here.
		if (location == null)
			throw new IOException("Project " + project.getName() + " does not exist");
		commandList.add("-Dcode.location=" + location.toOSString());
			
		// find the main challenge JAR
		URL installURL = LaunchPlugin.getInstance().getBundle().getEntry("/");
		URL realURL = null;
		try {
			// Platform.resolve turns the bundle entry URL into a local URL so getFile can give a
			// file-system directory; the JAR is looked for in that directory under the %jarName
			// resource.
			realURL = Platform.resolve(installURL);
		} catch (Exception e) {
			Trace.trace("Can't find platform", e);
		}
		File f = new File(realURL.getFile());
		f = new File(f, LaunchPlugin.getResource("%jarName"));
		commandList.add(f.getAbsolutePath());
		
		// specify the challenge type
		if (challengeType == CHALLENGE_TYPE_TEST)
			commandList.add("-test");
		else
		if (challengeType == CHALLENGE_TYPE_TEST_TOURNAMENT)
			commandList.add("-testtournament");

		// find the state area
		IPath path = LaunchPlugin.getInstance().getStateLocation();
		// The plugin's state location is always the final argument.
		commandList.add(path.toOSString());
		
		String[] cmdLine = new String[commandList.size()];
		commandList.toArray(cmdLine);
		Trace.trace("Launching: " + renderCommandLine(cmdLine));
	
		// launch
		Process child = Runtime.getRuntime().exec(cmdLine);
		IProcess process = DebugPlugin.newProcess(launch, child, getProcessName());
		// Records the rendered command line so the debug UI can display it.
		process.setAttribute(IProcess.ATTR_CMDLINE, renderCommandLine(cmdLine));
		return process;
	}
	/**
	 * Launch the challenge of the given type in run or debug mode.
	 */
	public static void launch(boolean debug, int challengeType, IProgressMonitor monitor) {
	
		try {
			ILaunchConfiguration configuration = getLaunchConfiguration(challengeType);
			String mode = ILaunchManager.RUN_MODE;
			if (debug)
				mode = ILaunchManager.DEBUG_MODE;
			// Only a CoreException from the launch is caught and logged.
			configuration.launch(mode, monitor);
		} catch (CoreException e) {
			Trace.trace("Error starting server ", e);
		}
		
	}
	/**
	 * Get the challenge launch configuration from the launch
	 * manager (create one if necessary)
	 */
	public static ILaunchConfiguration getLaunchConfiguration(int challengeType) {

		// A negative type never matches a stored configuration, so it returns null at once.
		if (challengeType < 0)
			return null;
	
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = launchManager.getLaunchConfigurationType(LAUNCH_CONFIGURATION_TYPE_ID);
	
		ILaunchConfiguration[] configurations = null;
	
		// check for existing configurations that match the desired challengeType
		try {
			// The first configuration of this type whose stored challenge equals the requested one
			// is reused.
			configurations = launchManager.getLaunchConfigurations(type);
		} catch (Exception otherException) {
			// ignore
		}
		if (configurations != null) {
			int size = configurations.length;
			for (int i = 0; i < size; i++) {	
				try {
					if (challengeType == configurations[i].getAttribute(LaunchConfigurationDelegate.CHALLENGE_TYPE_KEY, -1))
						return configurations[i];
				} catch (Exception otherException) {
					// ignore
				}
			}
		}
		
		// not found, so create one
		String name = LaunchPlugin.getResource("%launchConfigurationName", "");
		name = name.trim();
		try {
			configurations = launchManager.getLaunchConfigurations();
		} catch (Exception otherException) {
			Trace.trace("Could not get launch configurations", otherException);
		}
		if (configurations != null) {
			int number = 0;
			int size = configurations.length;
			boolean match = true;
			// check to see if this config already exists
			while (match) {
				match = false;
				for (int i = 0; i < size; i++) {
					if (name.equals(configurations[i].getName()))
						match = true;
				}
				number++;
				if (match) {
					name = LaunchPlugin.getResource("%launchConfigurationName", number + "");
				}
			}
		}
		
		try {
			// A null container stores the configuration in the workspace metadata rather than in a
			// project file; doSave persists it so later lookups find it.
			ILaunchConfigurationWorkingCopy configuration = type.newInstance(null, name);
			configuration.setAttribute(CHALLENGE_TYPE_KEY, challengeType);
	
			configuration.doSave();
			return configuration;
		} catch (Exception e) {
			Trace.trace("Error getting server launch", e);

		}
		
		// if fell through, then couldn't get a configuration
		return null;
		
	}

}
