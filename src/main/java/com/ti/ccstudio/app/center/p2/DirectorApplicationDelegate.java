package com.ti.ccstudio.app.center.p2;

import com.ti.ccstudio.p2app.DirectorApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.ProfileModificationJob;

/**
 * A cached, synchronized delegate on top of DirectorApplication.
 *
 */
public final class DirectorApplicationDelegate {

	private static boolean useCache = true;
	
	private static IInstallableUnit[] installedRootIUs;
	
	private static Map<String, IInstallableUnit[]> resolvedIUs = new HashMap<String, IInstallableUnit[]>();
	
	public static synchronized IInstallableUnit[] listIUsFoundInRepos(String repos, String ius) {
		// Cache key joins both inputs, e.g. "r1:::a" for repos "r1" and ius "a".
		String key = repos+":::"+ius;
		IInstallableUnit[] result = resolvedIUs.get(key);
		// A cached result is reused only while useCache is true; null results are never reused.
		if(!useCache || result==null){
			result = DirectorApplication.listIUsFoundInRepos(repos, ius);
			resolvedIUs.put(key, result);
		}
		return result;
	}
	
	public static synchronized ProfileModificationJob install2(String repos, String ius, IProgressMonitor monitor){
		//TODO update the cache
		return DirectorApplication.install2(repos, ius, monitor);
	}

	public static synchronized IInstallableUnit[] listInstalledRootIUs() {
		// The first result is kept for all later calls, so installs made afterwards are not seen
		// while caching is on.
		if(!useCache || installedRootIUs==null){
			installedRootIUs = DirectorApplication.listInstalledRootIUs();
		}
		return installedRootIUs;
	}
	
	/**
	 * 
	 * @param iu an IU string which can be regular expression.
	 * @param repos the repositories to search
	 * @return the id of the highest version IU in the repositories whose id matches the given one, or the given one if none matches
	 */
	public static synchronized String resolveIU(final String iu, String repos){
		// An empty ius string lists the repositories' units, and the regex is applied locally to
		// each id.
		IInstallableUnit[] installableUnits = listIUsFoundInRepos(repos, "");
		List<IInstallableUnit> matchingIus = new ArrayList<IInstallableUnit>();
		for(IInstallableUnit installableUnit : installableUnits){
			String id = installableUnit.getId();
			if(id.matches(iu)){
				matchingIus.add(installableUnit);
			}
		}
		IInstallableUnit[] ius = matchingIus.toArray(new IInstallableUnit[0]);
		if(ius.length>0){
			// Ascending version order puts the highest version last; equal versions keep list
			// order.
			Arrays.sort(ius, new Comparator<IInstallableUnit>() {

				@Override
				public int compare(IInstallableUnit o1, IInstallableUnit o2) {
					return o1.getVersion().compareTo(o2.getVersion());
				}
			});
			return ius[ius.length-1].getId();
		}
		else {
			return iu;
		}
	}
	
}
