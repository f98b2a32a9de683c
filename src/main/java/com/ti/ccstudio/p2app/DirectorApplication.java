/*
 * Loads p2 metadata repositories from a comma-separated URI list, queries them for installable
 * units, and installs those units into the running platform's own profile. The bundle context and
 * provisioning agent are looked up once, in static fields, when the class initializes, so the
 * class has to be loaded by a bundle running in OSGi. install2 gets its units from
 * listIUsFoundInRepos and its target from getSelfProfile, and returns the job for the caller to
 * run. listInstalledRootIUs reads that same profile afterwards.
 */
package com.ti.ccstudio.p2app;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.query.UserVisibleRootQuery;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.InstallOperation;
import org.eclipse.equinox.p2.operations.ProfileModificationJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public final class DirectorApplication {

	private static final BundleContext context = FrameworkUtil.getBundle(DirectorApplication.class).getBundleContext();

	private static final IProvisioningAgent agent = context.getService(context.getServiceReference(IProvisioningAgent.class));

	public static IInstallableUnit[] listIUsFoundInRepos(String repos, String ius) {
		List<IMetadataRepository> loaded = new ArrayList<IMetadataRepository>();
		// Each URI is trimmed, so "a, b" works. A repository that fails to load is reported on
		// stderr and skipped, and the query then runs over the rest.
		for(String repo : repos.split(",")){
			try {
				loaded.add(agent.getService(IMetadataRepositoryManager.class).loadRepository(URI.create(repo.trim()), null));
			} catch (Exception e) {
				System.err.println(e.getMessage());
			}
		}
		// Empty ius lists all IUs, else each id in its latest version.
		List<IInstallableUnit> result = new ArrayList<IInstallableUnit>();
		// An empty ius still splits into one empty element, so the any-query runs exactly once. A
		// repeated id adds its match again, because results go into a list.
		for(String id : ius.split(",")){
			result.addAll(QueryUtil.compoundQueryable(loaded).query(ius.isEmpty() ? QueryUtil.createIUAnyQuery() : QueryUtil.createLatestQuery(QueryUtil.createIUQuery(id.trim())), null).toUnmodifiableSet());
		}
		return result.toArray(new IInstallableUnit[0]);
	}

	public static ProfileModificationJob install2(String repos, String ius, IProgressMonitor monitor) {
		InstallOperation operation = new InstallOperation(new ProvisioningSession(agent), List.of(listIUsFoundInRepos(repos, ius)));
		operation.setProfileId(getSelfProfile().getProfileId());
		// Resolution has to come before getProvisioningJob, which builds the job from the resolved
		// plan for the profile id set above.
		operation.resolveModal(monitor);
		return (ProfileModificationJob) operation.getProvisioningJob(monitor);
	}

	public static IInstallableUnit[] listInstalledRootIUs() {
		return getSelfProfile().query(new UserVisibleRootQuery(), null).toArray(IInstallableUnit.class);
	}

	// SELF, named by eclipse.p2.profile, is added on first use.
	private static IProfile getSelfProfile() {
		IProfileRegistry registry = agent.getService(IProfileRegistry.class);
		IProfile profile = registry.getProfile(IProfileRegistry.SELF);
		try {
			return profile!=null ? profile : registry.addProfile(context.getProperty("eclipse.p2.profile"));
		} catch (Exception e) {
			// A failure to create the profile reaches callers such as install2 as an unchecked
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
