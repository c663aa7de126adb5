/*
 * Finds issuer candidates for a certificate or CRL and validates an ordered certificate path.
 * getNextCertCandidates picks a lookup strategy from the subject's authority key identifier and
 * falls back to a subject-name search. verifyPath walks the path from the trust anchor at the last
 * index down to the end entity at index 0. Policy sets, name-constraint subtrees and policy skip
 * limits accumulate in one PathState as it goes, and each certificate is checked against what the
 * certificates above it left there. Bits of context.getSerial() switch off individual checks and
 * force the subject-name lookup.
 */
package unnamed;

import java.util.Vector;

/**
 * PKIX certification path provider.
 * <p>
 * Finds issuer candidates for certificates and CRLs and verifies certificate paths
 * against name constraints, certificate policies, policy constraints, basic
 * constraints and key usage.
 */

public final class PkixCertPathBuilderImpl extends CertPathBuilderBase {

  /**
   * Builder parameters handed unchanged to every PathState this provider creates.
   */
  private final PkixBuilderParams params;

  public PkixCertPathBuilderImpl(PkixBuilderParams params, UpdateContext context, String name) throws InitializationException
  {
    super(context, name);
    this.params = params;
  }

  /**
   * Only the issuer name and extension set of the subject are used; their path through
   * findCertsByExtension decides whether candidates are matched by key identifier, by issuer and
   * serial, or by subject name.
   */
  public void getNextCertCandidates(FileRecord context, Object subject, Vector candidates) throws SignatureException
  {
    DirectoryName issuerName = null;
    ExtensionSet cert_extns;
    if (subject instanceof CertEntry) {
      CertEntry crt = (CertEntry)subject;
      issuerName = crt.getIssuer();
      cert_extns = crt.getExtensions();
    } else if (subject instanceof CertRevocationList) {
      CertRevocationList crl = (CertRevocationList)subject;
      issuerName = crl.getIssuer();
      cert_extns = crl.getExtensions();
    } else {
      throw new SignatureException("PKIXCertPath$Implementation.getNextCertCandidates: does not support startObjects other than X509Certificate or X509CRL.");
    }

    findCertsByExtension(context, issuerName, cert_extns, candidates);
  }

  /**
   * Expects certs ordered leaf first and trust anchor last. Each of crsMessages, usedCrls and
   * validPolicies turns its collection on only when the caller passes a non-null vector; results
   * are first gathered in private vectors so a rejected path adds nothing to the caller's lists.
   */
  public boolean verifyPath(FileRecord context, Vector certs, Vector crsMessages, Vector usedCrls, Vector validPolicies) throws SignatureException {
    Vector pathCrsMessages = (crsMessages == null ? null : new Vector());
    Vector pathUsedCrls = (usedCrls == null ? null : new Vector());
    Vector pathPolicies = (validPolicies == null ? null : new Vector());

    int numCerts = certs.size();
    // Passes numCerts so that the skip limits start beyond any step index this loop reaches.
    PathState state = createBuilderState(context, numCerts);
    processTrustAnchor(context, state, (CertEntry)certs.elementAt(numCerts - 1), pathPolicies);
    int n = numCerts - 1;
    // Always evaluates to 1, the anchor's step index; with three certificates the anchor is step
    // 1, certs[1] is step 2 and certs[0] is step 3.
    int index = numCerts - n;
    // After the decrement, n counts the certificates below subj in the path, which is what
    // checkPathLength compares against; n reaches 0 only for the end-entity certificate.
    while (n > 0) {
      --n;
      ++index;
      CertEntry subj = (CertEntry)certs.elementAt(n);

      if (!checkRevocation(context, subj, pathCrsMessages, pathUsedCrls)) {
        return false;
      }

      ExtensionSet cert_extns = subj.getExtensions();
      // The subject's names are tested against constraints left by certificates above it, before
      // its own constraints are merged in further down.
      if (!matchesSubject(state, subj.getSubject(), cert_extns)) {
        return false;
      }
      if (!processPolicies(state, index, cert_extns, pathPolicies)) {
        return false;
      }
      if (!hasValidPolicies(state)) {
        return false;
      }
      if (!checkPathLength(context, cert_extns, n)) {
        return false;
      }
      // Only intermediate CAs must carry CA basic constraints and a critical signing key usage,
      // and only they narrow name constraints or tighten policy skips for later steps.
      if (n != 0) {
        if (!checkIsCa(context, cert_extns)) {
          return false;
        }
        processNameConstraints(context, state, cert_extns);
        // Runs after processPolicies for this certificate, so a new limit takes effect from the
        // next step onward.
        updatePolicySkips(state, cert_extns, index);
        if (!checkKeyUsage(context, cert_extns)) {
          return false;
        }
      }
    }
    // Hand the collected exclusions over to the caller's lists
    ByteArrayUtil.addAllUnique(crsMessages, pathCrsMessages);
    // Reached only when every certificate passed, because each failing check returns before this
    // point.
    ByteArrayUtil.addAllUnique(usedCrls, pathUsedCrls);
    ByteArrayUtil.addAllUnique(validPolicies, pathPolicies);
    return true;
  }

//Internal utility methods

  private boolean matchesSubject(PathState params, DirectoryName subjectName, ExtensionSet subjectAltNames)
  {
    // Wraps the subject DN as a type 5 GeneralName, the directory-name type that compareNames and
    // matchesConstraintType handle as DirectoryName.
    GeneralName targetName = new GeneralName();
    try {
      targetName.setValue(subjectName, 5);
    } catch (GeneralNameException ex) {
      // A subject that cannot be wrapped is treated as violating the constraints.
      return false;
    }
    if (!matchesNameConstraint(params, targetName)) {
      return false;
    }
    SubjectAltNameExtension subjectAltName = null;
    try {
      // The parameter holds the whole extension set; a decoding error here is treated like a
      // missing subject alternative name extension.
      subjectAltName = (subjectAltNames == null ? null :
              (SubjectAltNameExtension)subjectAltNames.find(17));
    } catch (EncodingException ex) {
      // Fall through
    }
    // Without alternative names, email attributes inside the DN are checked against rfc822
    // subtrees instead; with them, every alternative name must pass.
    if (subjectAltName == null) {
      return matchesSubjectNames(params, subjectName);
    } else {
      return matchesAllConstraints(params, subjectAltName.getNames());
    }
  }

  // Returns false if policy validation fails
  private boolean processPolicies(PathState params, int stepIndex, ExtensionSet extns, Vector validPolicies)
  {
    // stepIndex is the 1-based position from the anchor used by verifyPath and updatePolicySkips.
    if (params.inhibitMappingSkip > stepIndex) {
      applyPolicyConstraints(params, extns);
    }
    CertificatePoliciesExtension policyList = null;
    try {
      policyList = (extns == null ? null :
                     (CertificatePoliciesExtension)extns.find(32));
    } catch (EncodingException ex) {
      // Fall through
    }
    // A certificate without a policies extension neither narrows the policy set nor fails here.
    if (policyList == null) {
      return true;
    }
    // Enforced once the step reaches explicitPolicySkip: every policy id in the certificate must
    // appear in acceptablePolicies, otherwise the path is rejected.
    if (params.acceptablePolicies != null && params.explicitPolicySkip <= stepIndex) {
      for (int k = 0; k < policyList.size(); ++k) {
        byte[] policyId = null;
        try {
          policyId = policyList.getPolicyId(k);
        } catch (EncodingException ex) {
        }
        if (!ByteArrayUtil.containsBytes(params.acceptablePolicies, policyId)) {
          return false;
        }
      }
    }
    // Only a critical policies extension narrows policyIds; if nothing is left in common, the path
    // fails.
    if (policyList.isCritical()) {
      addPolicies(params, policyList, validPolicies);
      if (params.policyIds.size() == 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * Builds the certificate's policy id list, optionally recording a PolicyNodeImpl with its
   * qualifier per policy. The first critical set becomes policyIds; later sets are combined with
   * it through ByteArrayUtil.retainCommon.
   */
  private void addPolicies(PathState params, CertificatePoliciesExtension policies, Vector results)
  {
    Vector newPolicies = new Vector();
    for (int k = 0; k < policies.size(); ++k) {
      byte[] policyId = null;
      try {
        policyId = policies.getPolicyId(k);
      } catch (EncodingException ex) {
        // Fall through
      }
      // An id that failed to decode is added as null rather than skipped, so positions stay
      // aligned with the extension.
      newPolicies.addElement(policyId);
      if (results != null) {
        PolicyQualifier qualifiers = null;
        try {
          qualifiers = policies.getQualifier(k);
        } catch (EncodingException ex) {
          // Fall through
        }
        try {
          // A node that cannot be built is dropped from results, but its id still takes part in
          // the policy set.
          results.addElement(new PolicyNodeImpl(policyId, qualifiers));
        } catch (SignatureException ex) {
          // Illegal input presumed
        }
      }
    }
    if (params.policyIds == null) {
      params.policyIds = newPolicies;
    } else {
      ByteArrayUtil.retainCommon(params.policyIds, newPolicies);
    }
  }

  /**
   * Null policyIds means no critical policy set has been met yet, so nothing restricts the path;
   * an empty set always fails.
   */
  private boolean hasValidPolicies(PathState state)
  {
    if (state.policyIds == null) {
      return true;
    }
    if (state.policyIds.size() == 0) {
      return false;
    }
    if (state.acceptablePolicies == null) {
      return true;
    }
    // Works on a clone so that the acceptable-policy test leaves the accumulated state.policyIds
    // unchanged.
    Vector newPolicies = (Vector)state.policyIds.clone();
    ByteArrayUtil.retainCommon(newPolicies, state.acceptablePolicies);
    if (newPolicies.size() == 0) {
      return false;
    }
    return true;
  }

  /**
   * Bit 0x80 of the context serial disables the whole check. Any extension that fails to decode or
   * comes back null rejects the certificate, even a non-critical one.
   */
  private boolean checkPathLength(FileRecord context, ExtensionSet extns, int n)
  {
    if (extns == null) {
      return true;
    }
    int contextSerial = context.getSerial();
    if ((contextSerial & 0x80) != 0) {
      return true;
    }
    for (int k = 0; k < extns.size(); ++k) {
      BaseExtension e = null;
      try {
        e = extns.get(k);
      } catch (EncodingException ex) {
        return false;
      }
      if (e == null) {
        return false;
      }
      if (!e.isCritical()) {
        continue;
      }
      // Only critical basic constraints (type 19) are checked; bit 0x20 skips them. A path length
      // of p allows at most p + 1 certificates below: with p = 0, n = 1 passes, while n = 2 fails
      // because 0 + 1 < 2.
      switch (e.getType()) {
      case 19:
        if ((contextSerial & 0x20) != 0) {
          break;
        }
        int pathConstraint = ((BasicConstraintsExtension)e).getPathLength();
        if (pathConstraint >= 0 && pathConstraint + 1 < n) {
          return false;
        }
        break;
      }
    }
    return true;
  }

  /**
   * Bit 0x20 of the context serial disables it; otherwise a basic constraints extension with the
   * CA flag must be present, and a decoding error counts as absent and fails.
   */
  private boolean checkIsCa(FileRecord context, ExtensionSet extns)
  {
    int contextSerial = context.getSerial();
    if ((contextSerial & 0x20) != 0) {
      return true;
    }
    BasicConstraintsExtension caConstraint = null;
    try {
      caConstraint = (extns == null ? null :
                       (BasicConstraintsExtension)extns.find(19));
    } catch (EncodingException ex) {
      // Fall through
    }
    if (caConstraint == null) {
      return false;
    }
    if (!caConstraint.isCa()) {
      return false;
    }
    return true;
  }

  /**
   * Bit 0x10 of the context serial disables constraint processing. Permitted subtrees are
   * intersected with those already in force, while excluded subtrees are added to the running
   * union.
   */
  private void processNameConstraints(FileRecord context, PathState state, ExtensionSet extns)
  {
    int contextSerial = context.getSerial();
    if ((contextSerial & 0x10) != 0) {
      return;
    }
    NameConstraintsExtension subjectConstraints = null;
    try {
      subjectConstraints = (extns == null ? null :
                             (NameConstraintsExtension)extns.find(30));
    } catch (EncodingException ex) {
      // Fall through
    }
    if (subjectConstraints == null) {
      return;
    }
    GeneralNameSet subjectPermissions = subjectConstraints.getPermittedSubtrees();
    // An empty permitted list means the extension lists excluded subtrees only.
    if (subjectPermissions.items.isEmpty()) {
      // Only excluded subtrees: the permitted ones stay as they are
    } else if (state.permittedSubtrees == null) {
      // The first permitted list still goes through mergeConstraints, so overlapping entries
      // within it are reduced to the wider one.
      state.permittedSubtrees = new SubtreeList();
      mergeConstraints(state.permittedSubtrees, subjectPermissions);
    } else {
      retainMatchingConstraints(state.permittedSubtrees, subjectPermissions);
    }
    // state.excludedSubtrees is created non-null in createBuilderState, so it can be merged into
    // directly.
    mergeConstraints(state.excludedSubtrees, subjectConstraints.getExcludedSubtrees());
  }

  /**
   * n is the step index of the certificate; -1 marks an absent field. Limits can only move
   * earlier: at step 2 with requireExplicitPolicy 1, explicitPolicySkip becomes 3 if it was
   * larger.
   */
  private void updatePolicySkips(PathState state, ExtensionSet extns, int n)
  {
    PolicyConstraintsExtension innerConstraint = null;
    try {
      innerConstraint = (extns == null ? null :
                          (PolicyConstraintsExtension)extns.find(36));
    } catch (EncodingException ex) {}
    if (innerConstraint == null) {
      return;
    }
    int skipCerts = innerConstraint.getRequireExplicitPolicy();
    int policyMappingSkip = innerConstraint.getInhibitPolicyMapping();
    if (skipCerts != -1 && n + skipCerts < state.explicitPolicySkip) {
      state.explicitPolicySkip = n + skipCerts;
    }
    if (policyMappingSkip != -1 && n + policyMappingSkip < state.inhibitMappingSkip) {
      state.inhibitMappingSkip = n + policyMappingSkip;
    }
  }

  /**
   * Bit 0x40 of the context serial disables the check. Unlike the other lookups, a decoding error
   * rejects the certificate, while a missing or non-critical key usage extension passes.
   */
  private boolean checkKeyUsage(FileRecord context, ExtensionSet extns)
  {
    int contextSerial = context.getSerial();
    if ((contextSerial & 0x40) != 0) {
      return true;
    }
    KeyUsageExtension keyUse = null;
    try {
      keyUse = (extns == null ? null :
                 (KeyUsageExtension)extns.find(15));
    } catch (EncodingException ex) {
      return false;
    }
    if (keyUse == null) {
      return true;
    }
    if (!keyUse.isCritical()) {
      return true;
    }
    // Certificate signing bit must be set
    return (keyUse.getBits() & 0x04000000) != 0;
  }

  /**
   * Every name in the list must pass matchesNameConstraint; a name that cannot be read rejects the
   * whole list.
   */
  private boolean matchesAllConstraints(PathState state, SubtreeList subtrees)
  {
    try {
      for (int k = 0; k < subtrees.size(); ++k) {
        GeneralName subtree = subtrees.get(k);
        if (!matchesNameConstraint(state, subtree)) {
          return false;
        }
      }
    } catch (GeneralNameException ex) {
      return false;
    }
    return true;
  }

  /**
   * With a permitted list in force, m must lie within at least one permitted subtree of its own
   * type, so a name whose type has no permitted entry is rejected. Separately, lying within any
   * excluded subtree of its type rejects it.
   */
  private boolean matchesNameConstraint(PathState state, GeneralName m)
  {
    int t = m.getType();
    try {
      boolean hasPermission = false;
      if (state.permittedSubtrees != null) {
        for (int j = 0; j < state.permittedSubtrees.size(); ++j) {
          GeneralName n = state.permittedSubtrees.get(j);
          // Within any one permitted subtree of its type
          if (t == n.getType() && matchesConstraintType(m, n, t)) {
            hasPermission = true;
          }
        }
        if (!hasPermission) {
          return false;
        }
      }
      for (int j = 0; j < state.excludedSubtrees.size(); ++j) {
        GeneralName n = state.excludedSubtrees.get(j);
        if (t == n.getType() && matchesConstraintType(m, n, t)) {
          return false;
        }
      }
    } catch (GeneralNameException ex) {
      return false;
    }
    return true;
  }

  /**
   * Checks the first email attribute (attribute type 7) of each RDN against rfc822Name subtrees
   * only; other attributes are left to the directory-name check in matchesSubject.
   */
  private boolean matchesSubjectNames(PathState state, DirectoryName subject)
  {
    for (int j = 0; j < subject.size(); ++j) {
      try {
        RelativeDistinguishedName rdn = subject.getRdn(j);
        AttributeTypeAndValue name = rdn.findByType(7);
        if (name == null) {
          continue;
        }
        String address = name.getValueString();
        if (state.permittedSubtrees != null) {
          // Permitted when there is no rfc822Name subtree, or within any one of them
          boolean hasPermission = true;
          for (int k = 0; k < state.permittedSubtrees.size(); ++k) {
            GeneralName n = state.permittedSubtrees.get(k);
            if (n.getType() != 2) { // rfc822Name subtrees
              continue;
            }
            hasPermission = matchesRfc822Name(address, (String)n.getValue());
            if (hasPermission) {
              break;
            }
          }
          if (!hasPermission) {
            return false;
          }
        }
        for (int k = 0; k < state.excludedSubtrees.size(); ++k) {
          GeneralName n = state.excludedSubtrees.get(k);
          if (n.getType() != 2) {
            continue;
          }
          if (matchesRfc822Name(address, (String)n.getValue())) {
            return false;
          }
        }
      } catch (GeneralNameException ex) {
      }
    }
    return true;
  }

  private void applyPolicyConstraints(PathState state, ExtensionSet extns)
  {
  }

  /**
   * Intersects target with substitute in place. Walks target backwards so that removing an element
   * does not shift the entries still to be visited.
   */
  private void retainMatchingConstraints(SubtreeList target, GeneralNameSet substitute)
  {
    try {
      for (int k = target.size() - 1; k >= 0; --k) {
        GeneralName current = target.get(k);
        boolean noMatch = true;
        for (int j = 0; j < substitute.size(); ++j) {
          GeneralName other = null;
          try {
            other = substitute.get(j);
            if (other.getType() != current.getType()) {
              continue;
            }
          } catch (GeneralNameException ex) {}
          // Codes from compareNames: 1 equal, 2 current lies within other, 3 other lies within
          // current; for 3 the narrower other replaces the entry.
          switch (compareNames(current, other)) {
          case 1:
          case 2:
            noMatch = false;
            break;
          case 3:
            noMatch = false;
            target.getItems().setElementAt(other, k);
            break;
          default:
          }
        }
        // An entry with no overlapping name of the same type in substitute is removed from the
        // intersection.
        if (noMatch) {
          target.getItems().removeElementAt(k);
        }
      }
    } catch (GeneralNameException ex) {}
  }

  /**
   * Unions additional into target. When an existing entry lies within the new one it is replaced
   * by the wider name; for DNS names a.example.com within example.com gives code 2 and example.com
   * takes its place. Names that overlap nothing are appended.
   */
  private void mergeConstraints(SubtreeList target, GeneralNameSet additional)
  {
    GeneralName other;
    try {
      for (int j = 0; j < additional.size(); ++j) {
        other = null;
        try {
          other = additional.get(j);
        } catch (GeneralNameException ex) {
          // An unreadable entry stops the merge; entries merged before it stay in target.
          return;
        }
        boolean noMatch = true;
        for (int k = target.size() - 1; k >= 0; --k) {
          GeneralName current = target.get(k);
          if (other.getType() != current.getType()) {
            continue;
          }
          switch (compareNames(current, other)) {
          case 2:
            noMatch = false;
            target.getItems().setElementAt(other, k);
            break;
          case 3:
          case 1:
            noMatch = false;
            break;
          default:
          }
        }
        if (noMatch) {
          target.add(other);
        }
      }
    } catch (GeneralNameException ex) {}
  }

//Utility methods

  private PathState createBuilderState(FileRecord context, int length)
  {
    // copyUnique is called twice so the two policy vectors are independent objects; when getHashes
    // returns null both are passed as null rather than empty.
    byte[][] initialPolicies = context.getHashes();
    Vector includes = null;
    Vector required = null;
    if (initialPolicies != null) {
      includes = copyUnique(initialPolicies);
      required = copyUnique(initialPolicies);
    }
    return new PathState(params,
                           includes,
                           required,
                           null,
                           new SubtreeList(),
                           length + 1,
                           length + 1);
  }

  /**
   * The anchor is processed as step 1 without revocation, subject-name, path-length, CA or
   * key-usage checks, and the result of processPolicies is ignored, so the anchor itself cannot
   * fail the path.
   */
  private void processTrustAnchor(FileRecord context, PathState params, CertEntry target, Vector validPolicies)
  {
    ExtensionSet cert_extns = target.getExtensions();
    processPolicies(params, 1, cert_extns, validPolicies);
    processNameConstraints(context, params, cert_extns);
    updatePolicySkips(params, cert_extns, 1);
  }

  /**
   * Bit 0x200 of the context serial forces a plain subject-name search. Otherwise an authority key
   * identifier (type 35) selects the narrower search; if it is missing or fails to decode, the
   * subject-name search is used.
   */
  private void findCertsByExtension(FileRecord context, DirectoryName issuerName, ExtensionSet extns, Vector results) throws SignatureException
  {
    int contextSerial = context.getSerial();
    if ((contextSerial & 0x200) != 0) {
      findCertBySubject(context, issuerName, results);
      return;
    }
    AuthorityKeyIdExtension authKeyId = null;
    try {
      authKeyId = (extns == null ? null :
                    (AuthorityKeyIdExtension)extns.find(35));
    } catch (EncodingException ex) {}
    if (authKeyId != null) {
      findCertsByAuthority(context, issuerName, authKeyId, results);
    } else {
      findCertBySubject(context, issuerName, results);
    }
  }

  private void findCertsByAuthority(FileRecord context, DirectoryName issuerName, AuthorityKeyIdExtension authKeyId, Vector results) throws SignatureException
  {
    // A key identifier takes precedence; only without one are the issuer names and serial of the
    // extension used.
    byte[] id = authKeyId.getKeyIdentifier();
    if (id != null) {
      findCertsByKeyId(context, issuerName, id, results);
    } else {
      findCertsByIssuerNames(context, authKeyId, results);
    }
  }

  /**
   * Gathers certificates whose subject matches the issuer name, then keeps only those whose
   * subject key identifier (type 14) equals id. Removal walks backwards so indices stay valid, and
   * candidates with no extensions or no subject key identifier are dropped.
   */
  private void findCertsByKeyId(FileRecord context, DirectoryName issuerName, byte[] id, Vector results) throws SignatureException
  {
    Vector prevResults = new Vector();
    findCertBySubject(context, issuerName, prevResults);
    int j = prevResults.size();
    while (j > 0) {
      --j;
      ExtensionSet candidate_extns = ((CertEntry)prevResults.elementAt(j)).getExtensions();
      if (candidate_extns == null) {
        prevResults.removeElementAt(j);
        continue;
      }
      SubjectKeyIdExtension skiExtn = null;
      try {
        skiExtn = (candidate_extns == null ? null :
                    (SubjectKeyIdExtension)candidate_extns.find(14));
      } catch (EncodingException ex) {}
      if (skiExtn == null) {
        prevResults.removeElementAt(j);
        continue;
      }
      if (!ByteArrayUtil.bytesEqual(id, skiExtn.getKeyIdentifier())) {
        prevResults.removeElementAt(j);
      }
    }
    ByteArrayUtil.addAllUnique(results, prevResults);
  }

  private void findCertsByIssuerNames(FileRecord context, AuthorityKeyIdExtension authKeyId, Vector results) throws SignatureException
  {
    // Without a serial number there is nothing to match issuer names against, so no candidates are
    // added.
    byte[] serial = authKeyId.getSerialNumber();
    if (serial.length == 0) {
      return;
    }
    SubtreeList subtrees = authKeyId.getAuthorityCertIssuer();
    if (subtrees == null) {
      return;
    }
    try {
      for (int n = 0; n < subtrees.size(); ++n) {
        GeneralName m = subtrees.get(n);
        // Directory names (type 5) use the issuer-and-serial search; every other name type is
        // searched as an alternative name.
        if (m.getType() == 5) {
          findCertsByIssuerAndSerial(context, (DirectoryName)m.getValue(), serial, results);
        } else {
          findCertsByAltNameAndSerial(context, m, serial, results);
        }
      }
    } catch (GeneralNameException ex) {}
  }

  /**
   * Wraps the single name in a one-entry extension set so that findCertsWithExtensions can compare
   * it against candidate extensions, then keeps only candidates whose serial equals serial. An
   * encoding failure adds nothing.
   */
  private void findCertsByAltNameAndSerial(FileRecord context, GeneralName m, byte[] serial, Vector results) throws SignatureException
  {
    SubtreeList constraint = new SubtreeList();
    constraint.add(m);

    Vector prevResults = new Vector();
    ExtensionSet extns = null;
    try {
      SubtreeListEncoder subtreeListExtn = new SubtreeListEncoder(constraint, false);
      extns = new ExtensionSet(1);
      extns.add(subtreeListExtn);
    } catch (EncodingException ex) {
      return;
    }
    findCertsWithExtensions(context, null, extns, prevResults);
    int j = prevResults.size();
    while (j > 0) {
      --j;
      if (!ByteArrayUtil.bytesEqual(serial, ((CertEntry)prevResults.elementAt(j)).getSerialNumber())) {
        prevResults.removeElementAt(j);
      }
    }
    ByteArrayUtil.addAllUnique(results, prevResults);
  }

  /**
   * Compares two strings after normalizeName, so spacing and letter case differences are ignored.
   */
  private boolean equalsNormalized(String name1, String name2)
  {
    String stdForm1 = normalizeName(name1);
    String stdForm2 = normalizeName(name2);
    return stdForm1.equals(stdForm2);
  }

  /**
   * Drops leading spaces, collapses runs of spaces to one and upper-cases the result; "  ab  cd  "
   * becomes "AB CD".
   */
  private String normalizeName(String name)
  {
    StringBuffer normalized = new StringBuffer();
    int numChars = 0;
    boolean skip = true;
    for (int k = 0; k < name.length(); ++k) {
      char c = name.charAt(k);
      if (c == ' ') {
        if (skip == false) {
          if (numChars != 0) {
            normalized.append(' ');
            ++numChars;
          }
          skip = true;
        }
      } else {
        if (skip) {
          skip = false;
        }
        normalized.append(c);
        ++numChars;
      }
    }
    // A trailing run of spaces left one space appended; shortening numChars cuts it off before
    // copying.
    if (skip) {
      --numChars;
    }
    char[] tmp = new char[numChars];
    normalized.getChars(0, numChars, tmp, 0);
    return new String(tmp).toUpperCase();
  }

  /**
   * Callers pass names of the same type; only name1's type selects the comparison. Each matcher is
   * called in both directions, so 1 means each name lies within the other, 2 means only name1 lies
   * within name2, 3 means only name2 lies within name1, and 0 means neither or an unhandled type.
   */
  private int compareNames(GeneralName name1, GeneralName name2)
  {
    boolean isWithin1, isWithin2;
    switch (name1.getType()) {
    case 1:
      NameForm nf1 =  (NameForm)name1.getValue();
      NameForm nf2 =  (NameForm)name2.getValue();
      isWithin1 = matchesNameForm(nf1, nf2);
      isWithin2 = matchesNameForm(nf2, nf1);
      break;
    case 2:
      String rfc1 = (String)name1.getValue();
      String rfc2 = (String)name2.getValue();
      isWithin1 = matchesRfc822Name(rfc1, rfc2);
      isWithin2 = matchesRfc822Name(rfc2, rfc1);
      break;
    case 3:
      String dns1 = (String)name1.getValue();
      String dns2 = (String)name2.getValue();
      isWithin1 = matchesDnsName(dns1, dns2);
      isWithin2 = matchesDnsName(dns2, dns1);
      break;
    case 4:
      GeneralSubtree subtree1 = (GeneralSubtree)name1.getValue();
      GeneralSubtree subtree2 = (GeneralSubtree)name2.getValue();
      isWithin1 = matchesGeneralSubtree(subtree1, subtree2);
      isWithin2 = matchesGeneralSubtree(subtree2, subtree1);
      break;
    case 5:
      DirectoryName dir1 = (DirectoryName)name1.getValue();
      DirectoryName dir2 = (DirectoryName)name2.getValue();
      isWithin1 = matchesDirectoryName(dir1, dir2);
      isWithin2 = matchesDirectoryName(dir2, dir1);
      break;
    case 6:
      OtherName other1 = (OtherName)name1.getValue();
      OtherName other2 = (OtherName)name2.getValue();
      isWithin1 = matchesOtherName(other1, other2);
      isWithin2 = matchesOtherName(other2, other1);
      break;
    case 7:
      String uri1 = (String)name1.getValue();
      String uri2 = (String)name2.getValue();
      isWithin1 = matchesUriName(uri1, uri2);
      isWithin2 = matchesUriName(uri2, uri1);
      break;
    case 8:
      byte[] address1 = (byte[])name1.getValue();
      byte[] address2 = (byte[])name2.getValue();
      isWithin1 = matchesIpAddress(address1, address2);
      isWithin2 = matchesIpAddress(address2, address1);
      break;
    case 9:
      String name1id = (String)name1.getValue();
      String name2id = (String)name2.getValue();
      isWithin1 = matchesRegisteredId(name1id, name2id);
      isWithin2 = matchesRegisteredId(name2id, name1id);
      break;
    default:
      return 0;
    }
    if (isWithin1 && isWithin2) {
      return 1;
    }
    if (isWithin1) {
      return 2;
    } else if (isWithin2) {
      return 3;
    }
    return 0;
  }

  /**
   * Dispatches to the matcher for the shared type with m as the name and n as the constraint; an
   * unhandled type never matches.
   */
  private boolean matchesConstraintType(GeneralName m, GeneralName n, int type)
  {
    switch (type) {
    case 1:
      return matchesNameForm((NameForm)m.getValue(),
                              (NameForm)n.getValue());
    case 2:
      return matchesRfc822Name((String)m.getValue(), (String)n.getValue());
    case 3:
      return matchesDnsName((String)m.getValue(), (String)n.getValue());
    case 4:
      return matchesGeneralSubtree((GeneralSubtree)m.getValue(),
                                    (GeneralSubtree)n.getValue());
    case 5:
      return matchesDirectoryName((DirectoryName)m.getValue(),
                                   (DirectoryName)n.getValue());
    case 6:
      return matchesOtherName((OtherName)m.getValue(), (OtherName)n.getValue());
    case 7:
      return matchesUriName((String)m.getValue(), (String)n.getValue());
    case 8:
      return matchesIpAddress((byte[])m.getValue(), (byte[])n.getValue());
    case 9:
      return matchesRegisteredId((String)m.getValue(), (String)n.getValue());
    default:
      return false;
    }
  }

  private boolean matchesNameForm(NameForm nf1, NameForm nf2)
  {
    if (nf1 == null || nf2 == null) {
      return false;
    }
    return nf1.equals(nf2);
  }

  private boolean matchesRfc822Name(String name, String constraint)
  {
    if (name == null || constraint == null) {
      return false;
    }

    if (endsWithIgnoreCase(constraint, name)) {
      if (name.length() == constraint.length()) {
        return true;
      }
      if (constraint.charAt(0) == '.') {
        return true;
      }
      if (name.charAt(name.length() - 1 - constraint.length()) == '@') {
        return true;
      }
    }
    return false;
  }

  /**
   * The constraint must be a prefix of name: name has at least as many RDNs and each of the
   * constraint's RDNs matches the RDN at the same position.
   */
  private boolean matchesDirectoryName(DirectoryName name, DirectoryName constraint)
  {
    if (name == null || constraint == null) {
      return false;
    }
    int l1 = name.size();
    int l2 = constraint.size();
    if (l1 < l2) {
      return false;
    }
    try {
      for (int k = 0; k < l2; ++k) {
        if (!matchesRdn(name.getRdn(k), constraint.getRdn(k))) {
          return false;
        }
      }
    } catch (GeneralNameException ex) {
      return false;
    }
    return true;
  }

  private boolean matchesDnsName(String name, String constraint)
  {
    if (name == null || constraint == null) {
      return false;
    }

    if (endsWithIgnoreCase(constraint, name)) {
      if (name.length() == constraint.length()) {
        return true;
      }
      if (name.charAt(name.length() - 1 - constraint.length()) == '.') {
        return true;
      }
    }
    return false;
  }

  /**
   * Base name forms must be equal, and policy sets and qualifiers must either both be absent or
   * both be present and match.
   */
  private boolean matchesGeneralSubtree(GeneralSubtree sub1, GeneralSubtree sub2)
  {
    if (sub1 == null || sub2 == null) {
      return false;
    }
    PolicySet policies1 = sub1.getPolicySet();
    PolicySet policies2 = sub2.getPolicySet();
    PolicyQualifiers qualifiers1 = sub1.getQualifiers();
    PolicyQualifiers qualifiers2 = sub2.getQualifiers();
    return matchesNameForm(sub1.getBase(), sub2.getBase()) &&
           ((policies1 == null && policies2 == null) ||
            (policies1 != null && policies2 != null &&
            matchesPolicySet(policies1, policies2))) &&
           ((qualifiers1 == null && qualifiers2 == null) ||
            (qualifiers1 != null && qualifiers2 != null &&
            matchesPolicyQualifiers(qualifiers1, qualifiers2)));
  }

  private boolean matchesOtherName(OtherName name1, OtherName name2)
  {
    if (name1 == null || name2 == null) {
      return false;
    }
    return name1.equals(name2);
  }

  /**
   * Compares only the host parts from extractHostPart. Unlike matchesDnsName, a suffix match
   * counts only for equal length or a constraint starting with '.'.
   */
  private boolean matchesUriName(String name, String constraint)
  {
    if (name == null || constraint == null) {
      return false;
    }

    String innerName = extractHostPart(name);
    String innerConstraint = extractHostPart(constraint);

    if (endsWithIgnoreCase(innerConstraint, innerName)) {
      if (innerName.length() == innerConstraint.length()) {
        return true;
      }
      if (innerConstraint.charAt(0) == '.') {
        return true;
      }
    }
    return false;
  }

  /**
   * Lengths 4 and 16 are single addresses; 8 and 32 are an address followed by a mask of equal
   * length. Both sides must have the same address length.
   */
  private boolean matchesIpAddress(byte[] name, byte[] constraint)
  {
    if (name == null || constraint == null) {
      return false;
    }
    int l1 = name.length;
    int l2 = constraint.length;
    byte[] wildcards = new byte[16];
    byte[] subnet = new byte[16];
    int numBytes1, numBytes2;
    switch (l1) {
    case 4: // Fall through
    case 16: // IPV4/IPV6 address
      numBytes1 = l1;
      for (int i = 0; i < numBytes1; ++i) {
        wildcards[i] = 0;
      }
      break;
    case 8: // Fall through
    case 32: // IPV4/IPV6 subnet
      numBytes1 = l1 / 2;
      for (int i = 0; i < numBytes1; ++i) {
        // Inverting a name's mask marks the bits its range leaves open, which must also agree with
        // the constraint below.
        wildcards[i] = (byte)~name[i + numBytes1];
      }
      break;
    default:
      return false;
    }
    switch (l2) {
    case 4: // Fall through
    case 16: // IPV4/IPV6 address
      numBytes2 = l2;
      for (int i = 0; i < numBytes2; ++i) {
        subnet[i] = (byte)0xFF;
      }
      break;
    case 8: // Fall through
    case 32: // IPV4/IPV6 subnet
      numBytes2 = l2 / 2;
      for (int i = 0; i < numBytes2; ++i) {
        subnet[i] = constraint[i + numBytes2];
      }
      break;
    default:
      return false;
    }
    if (numBytes1 != numBytes2) {
      return false;
    }
    for (int i = 0; i < numBytes1; ++i) {
      if ((subnet[i] & name[i]) != constraint[i] ||
          (subnet[i] & (name[i] | wildcards[i])) != constraint[i]) {
        return false;
      }
    }
    return true;
  }

  private boolean matchesRegisteredId(String name, String constraint)
  {
    if (name == null || constraint == null) {
      return false;
    }
    return name.equals(constraint);
  }

  /**
   * Counts constraint attributes found among name's attributes and requires that count to equal
   * name's size. Since the count cannot exceed the constraint's size, both RDNs must have the same
   * number of attributes and every constraint attribute must match.
   */
  private boolean matchesRdn(RelativeDistinguishedName name, RelativeDistinguishedName candidate)
  {
    if (name == null || candidate == null) {
      return false;
    }
    int l1 = name.size();
    int l2 = candidate.size();
    if (l1 < l2) {
      return false;
    }
    Vector matchingSet = new Vector();
    try {
      for (int j = 0; j < l2; ++j) {
        AttributeTypeAndValue current = candidate.get(j);
        for (int k = 0; k < l1; ++k) {
          AttributeTypeAndValue template = name.get(k);
          if (matchesAttribute(template, current)) {
            matchingSet.addElement(current);
            break;
          }
        }
      }
    } catch (GeneralNameException ex) {
      return false;
    }
    if (l1 == matchingSet.size()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Attributes of different types never match. Email attributes (type 7) use rfc822 suffix rules
   * with attr2 as the constraint; value types 3072, 5120, 7168 and 7680 need exact equality, 4864
   * uses the normalized comparison, and any other value type never matches.
   */
  private boolean matchesAttribute(AttributeTypeAndValue attr1, AttributeTypeAndValue attr2)
  {
    if (attr1 == null || attr2 == null) {
      return false;
    }
    if (attr1.getType() != attr2.getType()) {
      return false;
    }
    String valueString1, valueString2;
    try {
      valueString1 = attr1.getValueString();
      valueString2 = attr2.getValueString();
    } catch (GeneralNameException ex) {
      return false;
    }
    if (attr1.getType() == 7) {
      return matchesRfc822Name(valueString1, valueString2);
    }
    switch (attr1.getValueType()) {
    case 3072:
    case 5120:
    case 7168:
    case 7680:
      return valueString1.equals(valueString2);
    case 4864:
      return equalsNormalized(valueString1, valueString2);
    default:
    }
    return false;
  }

  /**
   * Fields compared with equals act as wildcards when unset in geninfo; policy id, policy set,
   * qualifiers and selector must be present on both sides. Qualifier matching recurses through
   * matchesPolicyQualifiers.
   */
  private boolean matchesPolicyInfo(PolicyInformation geninfo, PolicyInformation candidate)
  {
    if (geninfo == null || candidate == null) {
      return false;
    }
    if (!matchesPolicyId(geninfo.getPolicyId(), candidate.getPolicyId())) {
      return false;
    }
    if (!matchesPolicySet(geninfo.getPolicySet(), candidate.getPolicySet())) {
      return false;
    }
    if (geninfo.getNotice() != null && !geninfo.getNotice().equals(candidate.getNotice())) {
      return false;
    }
    if (geninfo.getOrganization() != null && !geninfo.getOrganization().equals(candidate.getOrganization())) {
      return false;
    }
    if (!matchesPolicyQualifiers(geninfo.getQualifiers(), candidate.getQualifiers())) {
      return false;
    }
    if (geninfo.getNoticeNumbers() != null && !geninfo.getNoticeNumbers().equals(candidate.getNoticeNumbers())) {
      return false;
    }
    if (geninfo.getExplicitText() != null && !geninfo.getExplicitText().equals(candidate.getExplicitText())) {
      return false;
    }
    if (!matchesSelectorValue(geninfo.getSelector(), candidate.getSelector())) {
      return false;
    }
    if (geninfo.getIdentifier() != null && !geninfo.getIdentifier().equals(candidate.getIdentifier())) {
      return false;
    }
    return true;
  }

  /**
   * An empty set2 accepts any set1; otherwise set1 must equal the start of set2 position by
   * position, so [A, B] matches [A, B, C] but [B] does not match [A, B].
   */
  private boolean matchesPolicySet(PolicySet set1, PolicySet set2)
  {
    if (set1 == null || set2 == null) {
      return false;
    }
    if (set2.size() == 0) {
      return true;
    }
    if (set1.size() > set2.size()) {
      return false;
    }
    try {
      for (int k = 0; k < set1.size(); ++k) {
        PolicyIdentifierAndType current = set1.get(k);
        PolicyIdentifierAndType template = set2.get(k);
        if (!current.equals(template)) {
          return false;
        }
      }
    } catch (GeneralNameException ex) {
      return false;
    }
    return true;
  }

  /**
   * An empty quals2 accepts any candidate list; otherwise each candidate entry must match some
   * entry of quals2, with the candidate as the side whose unset fields act as wildcards.
   */
  private boolean matchesPolicyQualifiers(PolicyQualifiers candidate, PolicyQualifiers quals2)
  {
    if (candidate == null || quals2 == null) {
      return false;
    }
    int l1 = candidate.size();
    int l2 = quals2.size();
    if (l2 == 0) {
      return true;
    }
    if (l1 > l2) {
      return false;
    }
    try {
      for (int k = 0; k < l1; ++k) {
        boolean matched = false;
        for (int j = 0; j < l2; ++j) {
          if (matchesPolicyInfo(candidate.get(k), quals2.get(j))) {
            matched = true;
            break;
          }
        }
        if (!matched) {
          return false;
        }
      }
    } catch (GeneralNameException ex) {
      return false;
    }
    return true;
  }

  /**
   * Kinds must be equal. The kind selects how values are compared, with null equal only to null
   * for the string, raw, address and other kinds; kind 23 compares references, and unlisted kinds
   * never match.
   */
  private boolean matchesSelectorValue(SelectorValue candidate, SelectorValue value2)
  {
    if (candidate == null || value2 == null) {
      return false;
    }
    int varType1 = candidate.getKind();
    if (varType1 != value2.getKind()) {
      return false;
    }
    switch (varType1) {
    case 1:
    case 2:
    case 3:
    case 7: {
      String str1 = (String)candidate.getValue();
      String str2 = (String)value2.getValue();
      if (str1 == null) {
        return str2 == null;
      }
      return str1.equals(str2);
    }
    case 4: {
      PolicyId id1 = (PolicyId)candidate.getValue();
      PolicyId id2 = (PolicyId)value2.getValue();
      return matchesPolicyId(id1, id2);
    }
    case 5: {
      String[] certTypes1 = (String[])candidate.getValue();
      String[] certTypes2 = (String[])value2.getValue();
      return matchesStringArray(certTypes1, certTypes2);
    }
    case 6: {
      PolicySet set1 = (PolicySet)candidate.getValue();
      PolicySet set2 = (PolicySet)value2.getValue();
      return matchesPolicySet(set1, set2);
    }
    case 8:
    case 9: {
      KeyId keyId1 = (KeyId)candidate.getValue();
      KeyId keyId2 = (KeyId)value2.getValue();
      return matchesKeyId(keyId1, keyId2);
    }
    case 10:
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 17:
    case 18:
    case 19:
    case 20:
    case 21: {
      RawSelectorValue raw1 = (RawSelectorValue)candidate.getValue();
      RawSelectorValue raw2 = (RawSelectorValue)value2.getValue();
      if (raw1 == null) {
        return raw2 == null;
      }
      return raw1.equals(raw2);
    }
    case 16: {
      AddressSelector address1 = (AddressSelector)candidate.getValue();
      AddressSelector address2 = (AddressSelector)value2.getValue();
      if (address1 == null) {
        return address2 == null;
      }
      return address1.equals(address2);
    }
    case 22: {
      OtherSelector other1 = (OtherSelector)candidate.getValue();
      OtherSelector other2 = (OtherSelector)value2.getValue();
      if (other1 == null) {
        return other2 == null;
      }
      return other1.equals(other2);
    }
    case 23:
      return candidate.getValue() == value2.getValue();
    default:
    }
    return false;
  }

  private boolean matchesPolicyId(PolicyId id1, PolicyId id2)
  {
    if (id1 == null || id2 == null) {
      return false;
    }
    return id1.equals(id2);
  }

  /**
   * Positional prefix test like matchesPolicySet, except that an empty templates array accepts
   * only an empty candidates array.
   */
  private boolean matchesStringArray(String[] candidates, String[] templates)
  {
    if (candidates == null || templates == null) {
      return false;
    }
    if (candidates.length > templates.length) {
      return false;
    }
    for (int k = 0; k < candidates.length; ++k) {
      String current = candidates[k];
      String template = templates[k];
      if (!current.equals(template)) {
        return false;
      }
    }
    return true;
  }

  private boolean matchesKeyId(KeyId candidate, KeyId keyId2)
  {
    if (candidate == null || keyId2 == null) {
      return false;
    }
    return candidate.equals(keyId2);
  }

  /**
   * True when candidate ends with constraint; only ASCII letters are case-folded, and an empty
   * constraint always matches.
   */
  private boolean endsWithIgnoreCase(String constraint, String candidate)
  {
    int l1 = constraint.length();
    int l2 = candidate.length();
    if (l2 < l1) {
      return false;
    } else {
      for (int k = 0; k < l1; ++k) {
        char c1 = constraint.charAt(l1 - 1 - k);
        char c2 = candidate.charAt(l2 - 1 - k);
        if (c1 >= 'a' && c1 <= 'z') {
          c1 = (char)(c1 - 'a' + 'A');
        }
        if (c2 >= 'a' && c2 <= 'z') {
          c2 = (char)(c2 - 'a' + 'A');
        }
        if (c1 != c2) {
          return false;
        }
      }
    }
    return true;
  }

  private String extractHostPart(String name)
  {
    boolean isHost = false;
    int limit = 0;
    int max = name.length();
    for (int k = 0; k < max; ++k) {
      if (name.charAt(k) == '/') {
        // isHost records whether the previous character was '/', so only two slashes in a row mark
        // where the host begins.
        if (isHost) {
          limit = k + 1;
          break;
        } else {
          isHost = true;
        }
      } else if (isHost) {
        isHost = false;
      }
    }
    for (int j = limit; j < max; ++j) {
      if (name.charAt(j) == '/') {
        max = j;
        break;
      }
    }
    char[] tmp = name.toCharArray();
    return new String(tmp, limit, max - limit);
  }

  /**
   * Stops at the first local certificate matching both issuer and serial, without consulting the
   * external source; only when none is found locally does the query go to context.getSignature().
   * Store failures surface as SignatureException.
   */
  private void findCertsByIssuerAndSerial(FileRecord context, DirectoryName issuerName, byte[] serial, Vector results) throws SignatureException
  {
    Certificate[] candidates = context.getCertificates();
    if (candidates != null) {
      for (int n = 0; n < candidates.length; ++n) {
        Certificate current = candidates[n];
        if (current instanceof CertEntry) {
          CertEntry cert = (CertEntry)current;
          if (issuerName.equals(cert.getIssuer()) &&
              ByteArrayUtil.bytesEqual(serial, cert.getSerialNumber())) {
            if (!results.contains(cert)) {
              results.addElement(cert);
            }
            return;
          }
        }
      }
    }

    // Try external sources
    try {
      context.getSignature().findByIssuerAndSerial(issuerName, serial, results);
    } catch (CertStoreException ex) {
      throw new SignatureException("PKIXCertPath$Implementation.findCertByIssuerAndSerial: " + ex.getMessage());
    } catch (CertStoreAccessException ex) {
      throw new SignatureException("PKIXCertPath$Implementation.findCertByIssuerAndSerial: " + ex.getMessage());
    }
  }

  /**
   * Local certificates qualify when their subject lies within nameCondition (null accepts any) and
   * their extensions compare equal to extns; unlike the issuer-and-serial search, the external
   * source is always queried as well.
   */
  private void findCertsWithExtensions(FileRecord context, DirectoryName nameCondition, ExtensionSet extns, Vector results) throws SignatureException
  {
    Certificate[] candidates = context.getCertificates();
    if (candidates != null) {
      for (int n = 0; n < candidates.length; ++n) {
        Certificate current = candidates[n];
        if (current instanceof CertEntry &&
            (nameCondition == null || ((CertEntry)current).getSubject().isWithin(nameCondition)) &&
            ByteArrayUtil.extensionsEqual(extns, ((CertEntry)current).getExtensions()) &&
            !results.contains(current)) {
          results.addElement(current);
        }
      }
    }

    // Try external sources
    try {
      context.getSignature().findByExtensions(nameCondition, extns, results);
    } catch (CertStoreException ex) {
      throw new SignatureException("PKIXCertPath$Implementation.findCertByExtension: " + ex.getMessage());
    } catch (CertStoreAccessException ex) {
      throw new SignatureException("PKIXCertPath$Implementation.findCertByExtension: " + ex.getMessage());
    }
  }

  /**
   * Keeps the first occurrence of each policy id, comparing contents through
   * ByteArrayUtil.containsBytes, in the original order.
   */
  private Vector copyUnique(byte[][] initialPolicies)
  {
    Vector results = new Vector();
    if (initialPolicies == null) {
      return results;
    }
    int length = initialPolicies.length;
    for (int k = 0; k < length; ++k) {
      byte[] policyId = initialPolicies[k];
      if (!ByteArrayUtil.containsBytes(results, policyId)) {
        results.addElement(policyId);
      }
    }
    return results;
  }

//Inherited from Object methods

  public String toString()
  {
    return "PKIX Certification Path provider named: " + super.getName();
  }
}
