/*
 * Runs as an Equinox application that reads "-iu" and "-repos" option/value pairs from the launch
 * arguments, resolves the IU pattern against those repositories through
 * DirectorApplicationDelegate.resolveIU, and prints the result; every path returns EXIT_OK.
 */
package com.ti.ccstudio.app.center.p2;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class Application implements IApplication  {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Object objs = context.getArguments().get("application.args");
		if(!(objs instanceof String[])){
			return EXIT_OK;
		}
		String[] args = (String[]) objs;
		// Arguments are read as pairs, so an odd count would leave the last option with no value
		// at args[i+1].
		if(args.length%2!=0){
			System.out.println("Invalid argument count.");
			return EXIT_OK;
		}
		String iu = null,repos=null;
		for(int i=0; i< args.length; i+=2){
			String option = args[i];
			// "-iu" matches in any case but "-repos" only exactly; unrecognised options are
			// skipped along with their value.
			if(option.equalsIgnoreCase("-iu")){
				iu = args[i+1];
			}else if(option.equals("-repos")){
				repos = args[i+1];
			}
		}
		if(iu==null || repos==null){
			System.out.print("Invalid argument option. Usage application -iu <id> -repos <url1, url2>");
			return EXIT_OK;
		}
		String resolvedIU = DirectorApplicationDelegate.resolveIU(iu, repos);
		System.out.println(resolvedIU);
		return EXIT_OK;
	}

	@Override
	public void stop() {
		
	}
	

}
