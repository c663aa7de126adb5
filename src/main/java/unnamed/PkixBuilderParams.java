package unnamed;

/**
 * The parameters a PkixCertPathBuilderImpl is created with; each path it checks keeps them in
 * its PathState.
 */
public final class PkixBuilderParams
{
}
