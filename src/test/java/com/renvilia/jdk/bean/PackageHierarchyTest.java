/*
 * Checks the static package tree of PackageHierarchy: lookup by the leading text of a comment,
 * ancestor walks up to the root, registering a child at runtime, and equality of Package values.
 * The tree is shared static state, so reset rebuilds it after every test to drop any child that
 * registerDependentChild added.
 */
package com.renvilia.jdk.bean;

import com.renvilia.jdk.bean.PackageHierarchy.Package;
import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PackageHierarchyTest
{
    @After
    public void reset()
    {
        PackageHierarchy.initializePackageHierarchy();
    }

    @Test
    public void findsPackagesByCommentPrefix()
    {
        final Package jdk = PackageHierarchy.getPackages().get(0);
        assertEquals("com.renvilia.jdk", jdk.getPackage());
        // A comment matches when it starts with a package's comment, so "JDK 1.2" and "SLM-42"
        // find JDK and SLM. A comment with no such prefix gives null.
        assertSame(jdk, PackageHierarchy.getPackageByComment("JDK 1.2"));
        assertEquals("com.renvilia.slm", PackageHierarchy.getPackageByComment("SLM-42").getPackage());
        assertEquals("PAYROLL", PackageHierarchy.getPackageByComment("PAYROLL run").getComment());
        assertNull(PackageHierarchy.getPackageByComment("NONE"));
    }

    @Test
    public void walksAncestorsUpToTheRoot()
    {
        final Package slm = PackageHierarchy.getPackageByComment("SLM");
        final Package rdr = PackageHierarchy.getPackageByComment("RDR");
        final Package suite = PackageHierarchy.getPackageByComment("SUITE");
        final Package jdk = PackageHierarchy.getPackageByComment("JDK");

        // getAllAncestors covers every level up to the root, not only the parent; the root JDK has
        // none.
        assertEquals(new HashSet<Package>(Arrays.asList(rdr, suite, jdk)), slm.getAllAncestors());
        assertTrue(slm.isPackageAncestor(suite));
        assertFalse(suite.isPackageAncestor(slm));
        assertTrue(jdk.getAllAncestors().isEmpty());
    }

    @Test
    public void registersADependentChildUntilTheTreeIsRebuilt()
    {
        final Package ops = PackageHierarchy.getPackageByComment("OPS");
        final Package child = new Package("com.renvilia.ops.izpack", "IZPACK");

        PackageHierarchy.registerDependentChild(child, ops);

        assertSame(child, PackageHierarchy.getPackageByComment("IZPACK"));
        assertSame(ops, child.getParent());
        assertTrue(child.isPackageAncestor(PackageHierarchy.getPackageByComment("SUITE")));

        // Rebuilding drops the registered child, which is why the After method also rebuilds.
        PackageHierarchy.initializePackageHierarchy();
        assertNull(PackageHierarchy.getPackageByComment("IZPACK"));
    }

    @Test
    public void packagesAreEqualByNameCommentAndParent()
    {
        final Package ops = PackageHierarchy.getPackageByComment("OPS");
        final Package payroll = PackageHierarchy.getPackageByComment("PAYROLL");

        // OPS and PAYROLL share a hash code yet are unequal. A fresh OPS package built without a
        // parent also differs from the one in the tree, so the parent takes part in equality.
        assertEquals(ops.hashCode(), payroll.hashCode());
        assertFalse(ops.equals(payroll));
        assertEquals(new Package("com.renvilia.x", "X"), new Package("com.renvilia.x", "X"));
        assertFalse(new Package("com.renvilia.ops", "OPS").equals(ops));
        assertFalse(ops.equals(null));
    }
}
