/*
 * Starts a game in a separate Java VM for a workspace project. launch refuses to start while
 * another launch of the same configuration type is still running. It reads the project's game id,
 * looks up the matching GameType, and builds program arguments that point at a per-project
 * playlist file in the plug-in's state location. Its VM arguments locate the bundle that declares
 * the game, and it runs either a jar or a launcher class, depending on how this plug-in is
 * installed. getLaunchConfiguration finds the configuration bound to a project or creates one.
 */
package com.ibm.games.internal;

import com.ibm.games.internal.util.ProjectProperties;

import java.io.File;
import java.net.URL;
import java.util.Map;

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
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.AbstractJavaLaunchConfigurationDelegate;
import org.eclipse.jdt.launching.ExecutionArguments;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

public class LaunchConfigurationDelegate extends AbstractJavaLaunchConfigurationDelegate {
	/**
	 * Identifier of the launch configuration type handled here; it is used both to detect a
	 * running game and to find or create configurations.
	 */
	private static final String LAUNCH_CONFIGURATION_TYPE_ID = "com.ibm.games.launchConfigurationType";
	private static final String MULTIPLE_LAUNCH_ERROR =
		"Game is already running. Terminate existing game from Console or Debug view before launching another one.";
	
	/**
	 * Returns the workspace project with the given name.
	 */
	protected IProject getProject(String projectName) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		return workspace.getRoot().getProject(projectName);
	}
	
	/**
	 * @see AbstractJavaLaunchConfigurationDelegate#launch(ILaunchConfiguration, String, ILaunch, IProgressMonitor)
	 */
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
		throws CoreException {
		
		// Only one game may run at a time: any other non-terminated launch whose configuration has
		// this type stops this launch with an error, and the launch being started is excluded from
		// the check.
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		ILaunch[] launches = launchManager.getLaunches();
		if (launches != null) {
			for (int i = 0, size = launches.length; i < size; i++) {
				if (!launches[i].isTerminated() && !launches[i].equals(launch)) {
					try {
						if (LAUNCH_CONFIGURATION_TYPE_ID.equals(launches[i].getLaunchConfiguration().getType().getIdentifier())) {
							throw new CoreException(
								new Status(
									IStatus.ERROR,
									"com.ibm.games",
									0,
									MULTIPLE_LAUNCH_ERROR,
									null));
						}
					} catch (CoreException ce) {
						// Rethrows the single-game error; any other failure while reading a
						// launch's configuration or type skips that launch.
						throw ce;
					} catch (Exception e) {
						// ignore errors - continue
					}
				}
			}
		}
		
		String projectName = getJavaProjectName(configuration);
		IProject project = getProject(projectName);

		// get the game type
		ProjectProperties props = new ProjectProperties();
		// The game id stored with the project selects the GameType; a missing id or an unknown
		// game stops the launch with an error.
		props.load(project);
		String gameId = props.getGameId();

		GameType game = LaunchPlugin.getGameType(gameId);

		if (gameId == null || game == null)
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.games", 0, Messages.errorNoGame, null));
		
		IVMInstall vm = verifyVMInstall(configuration);
		// Gets the runner of the configured VM install for the requested mode, such as run or
		// debug.
		IVMRunner runner = vm.getVMRunner(mode);

		// Program & VM args
		File workingDir = verifyWorkingDirectory(configuration);

		String workingDirName = null;
		if (workingDir != null) {
			workingDirName = workingDir.getAbsolutePath();
		}	
		
		// Program arguments
		String pgmArgs = "";

		// playlist
		pgmArgs += "-playlist";
		IPath path = LaunchPlugin.getInstance().getStateLocation();
		// The playlist path is the state location joined with the project name plus .xml, wrapped
		// in quotes so spaces survive; for a project named P, it is the state folder path ending
		// in P.xml.
		pgmArgs += " \"" + path.append(project.getName()).toOSString() + ".xml\"";
		
		// VM Arguments
		String vmArgs = getVMArguments(configuration);
		if (vmArgs == null)
			vmArgs = "";
		
		// add code location
		IPath codePath = project.getLocation();
		try {
			IJavaProject javaProject = JavaCore.create(project);
			codePath = javaProject.getOutputLocation();
			codePath = ResourcesPlugin.getWorkspace().getRoot().getFolder(codePath).getLocation();
		} catch (JavaModelException jme) {
			Trace.trace(Trace.SEVERE, "Error getting Java output location", jme);
		}
		
		// memory
		vmArgs += " -Xmx512M";

		// get the game's plugin definition (for the game jar)
		String realURL = null;
		try {
			// Resolves the install folder or jar of the bundle that declares the game and passes
			// it as the game system property; a failure is only traced.
			Bundle bundle = Platform.getBundle(game.getNamespace());
			URL installURL = bundle.getEntry("/");
			realURL = getRealPath(Platform.resolve(installURL).getFile());
		} catch (Exception e) {
			Trace.trace(Trace.SEVERE, "Can't find game", e);
		}
		
		// game
		vmArgs += " -Dgame=\"" + realURL + "\"";
		
		// time limits
		if ("debug".equals(mode))
			vmArgs += " -Dtimelimits=false";
		
		realURL = null;
		try {
			// Resolves this plug-in's own bundle the same way; whether that path is a file decides
			// how the VM is started below.
			URL installURL = LaunchPlugin.getInstance().getBundle().getEntry("/");
			realURL = getRealPath(Platform.resolve(installURL).getFile());
		} catch (Exception e) {
			Trace.trace(Trace.SEVERE, "Can't find platform", e);
		}
		// jar.isFile() decides both the -jar VM argument and which VMRunnerConfiguration form is
		// built below, so the two always agree.
		File jar = new File(realURL);
		if (jar.isFile())
			vmArgs += " -jar";
		
		// ExecutionArguments splits both strings into argument arrays and keeps quoted paths
		// together as single arguments.
		ExecutionArguments execArgs = new ExecutionArguments(vmArgs, pgmArgs);
		
		Map vmAttributesMap = getVMSpecificAttributesMap(configuration);

		// Create VM config
		VMRunnerConfiguration runConfig = null;
		// With a jar, its path is passed as the class to launch with an empty class path, and -jar
		// makes the VM treat it as a jar; otherwise the named launcher class starts with the
		// bundle's bin folder on the class path.
		if (jar.isFile())
			runConfig = new VMRunnerConfiguration(jar.getAbsolutePath(), new String[] {});
		else
			runConfig = new VMRunnerConfiguration("com.ibm.jgfw.Launcher", new String[] { jar.getAbsolutePath() + File.separator + "bin" });
		runConfig.setProgramArguments(execArgs.getProgramArgumentsArray());
		runConfig.setVMArguments(execArgs.getVMArgumentsArray());
		runConfig.setWorkingDirectory(workingDirName);
		runConfig.setVMSpecificAttributesMap(vmAttributesMap);

		// Bootpath
		String[] bootpath = getBootpath(configuration);
		// A boot class path is set only when the configuration supplies a non-empty one.
		if (bootpath != null && bootpath.length > 0)
			runConfig.setBootClassPath(bootpath);

		runner.run(runConfig, launch, monitor);
	}
	
	/**
	 * Turns a resolved jar entry path into a file path by dropping the first five characters and
	 * everything from the first '!'; for example, 'file:/x/game.jar!/' becomes '/x/game.jar!/' and
	 * then '/x/game.jar'. Paths without .jar, such as folder installs, come back unchanged, while
	 * a .jar path is expected to contain '!'.
	 */
	protected static String getRealPath(String s) {
		if (s.indexOf(".jar") < 0)
			return s;
		
		// file:/Test!
		
		s = s.substring(5);
		int i = s.indexOf("!");
		s = s.substring(0, i);
		return s;
	}
	
	/**
	 * Returns the first configuration of this type bound to the project; only when none exists is
	 * a new one created and saved under an unused name.
	 */
	public static ILaunchConfiguration getLaunchConfiguration(IProject project) {
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = launchManager.getLaunchConfigurationType(LAUNCH_CONFIGURATION_TYPE_ID);
		ILaunchConfiguration[] configs = null;
		
		// First pass: scans only configurations of this type for one whose project attribute
		// equals the project's name; a configuration that can't be read is skipped.
		try {
			configs = launchManager.getLaunchConfigurations(type);
		} catch (Exception e) {
			// ignore
		}

		if (configs != null) {
			for (int i = 0, size = configs.length; i < size; i++) {
				try {
					if (project.getName().equals(configs[i].getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, (String) null)))
						return configs[i];
				} catch (Exception e2) {
					// ignore
				}				
			}		
		}
		
		// The base name is the message bound with an empty argument and then trimmed.
		String name = NLS.bind(Messages.launchConfigurationName, "").trim();
		
		try {
			configs = launchManager.getLaunchConfigurations();
		} catch (Exception e) {
			Trace.trace(Trace.SEVERE, "Could not get launch configurations", e);
		}
		
		// Checks the candidate against configurations of every type; each clash binds the message
		// with the next counter until no configuration uses the name. For example, if the base
		// name and the name bound with 1 both exist, the loop ends with the name bound with 2.
		if (configs != null) {
			boolean found = true;
			int size = configs.length;
			int count = 0;
			while (found) {
				found = false;
				for (int i = 0; i < size; i++) {
					if (name.equals(configs[i].getName()))
						found = true;
				}
				count++;
				if (found)
					name = NLS.bind(Messages.launchConfigurationName, count + "");
			}
		}
	
		try {
			// Creates a configuration with no container that holds the project name, then saves
			// it; any error is traced and the method returns null.
			ILaunchConfigurationWorkingCopy configuration = type.newInstance(null, name);
			if (project != null)
				configuration.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, project.getName());	
			else
				configuration.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, (String)null);
			configuration.doSave();
			return configuration;
		} catch (Exception e2) {
			Trace.trace(Trace.SEVERE, "Error getting server launch", e2);
		}
		return null;
	}
}
