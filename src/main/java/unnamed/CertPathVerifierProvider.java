package unnamed;

import java.security.SecureRandom;

/**
 * Gives the context its certificate path verifier, a PkixCertPathBuilderImpl, and the random
 * service that the verifier's signature checks use.
 */
public class CertPathVerifierProvider extends ServiceProvider
{
	public CertPathVerifierProvider(String name)
	{
		super(name);
	}

	void register(UpdateContext context)
		throws InitializationException
	{
		context.setRandomService(new SecureRandom());
		context.setPathVerifier(new PkixCertPathBuilderImpl(new PkixBuilderParams(), context, getName()));
	}
}
