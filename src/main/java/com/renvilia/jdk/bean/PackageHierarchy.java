/*
 * Keeps a static tree of Package nodes and finds the node whose comment prefixes a given text. The
 * static initializer builds it: JDK at the root, SUITE below it, and RDR (with SLM), OPS and
 * PAYROLL below SUITE. Assigning a child set also points each child's parent link at its new
 * parent, and getAllAncestors and equality rely on that link.
 */
package com.renvilia.jdk.bean;

import com.renvilia.jdk.lang.LangUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackageHierarchy
{
    private static final List<Package> PACKAGE_HIERARCHY = new ArrayList<Package>();

    static
    {
        initializePackageHierarchy();
    }

    /**
     * Each call builds new nodes and replaces the list's only root, so Package references taken
     * earlier, and children registered under them, leave the hierarchy. OPS and PAYROLL share the
     * package name com.renvilia.ops and differ only by comment.
     */
    public static void initializePackageHierarchy()
    {
        Package slm = new Package("com.renvilia.slm", "SLM");
        Package ops = new Package("com.renvilia.ops", "OPS");
        Package payroll = new Package("com.renvilia.ops", "PAYROLL");
        Package rdr = new Package("com.renvilia.rdr", "RDR", new HashSet<Package>(Arrays.asList(slm)));

        Package suite = new Package("com.renvilia.suite", "SUITE", new HashSet<Package>(Arrays.asList(rdr, ops, payroll)));

        Package jdk = new Package("com.renvilia.jdk", "JDK", new HashSet<Package>(Arrays.asList(suite)));

        PACKAGE_HIERARCHY.clear();
        PACKAGE_HIERARCHY.add(jdk);
    }

    /**
     * Children sets are unmodifiable, so the set is copied, extended and reassigned; reassigning
     * also sets child's parent.
     */
    public static void registerDependentChild(Package child, Package parent)
    {
        final HashSet<Package> children = new HashSet<Package>(parent.getPackageChildren());
        children.add(child);
        parent.setPackageChildren(children);
    }

    public static List<Package> getPackages()
    {
        return Collections.unmodifiableList(PACKAGE_HIERARCHY);
    }

    /**
     * Breadth-first search from the root that returns the first node whose comment prefixes the
     * text. A matching node's children are never searched, so the shallowest match wins. E.g.
     * "PAYROLL adjust" fails JDK and SUITE, then matches PAYROLL. Siblings are visited in HashSet
     * order, and null means no match.
     */
    public static Package getPackageByComment(String comment)
    {
        Package retVal = null;

        final List<Package> pkgsToProcess = new ArrayList<Package>(PACKAGE_HIERARCHY);
        while (retVal == null && !pkgsToProcess.isEmpty())
        {
            final Package pkg = pkgsToProcess.remove(0);
            if (comment.startsWith(pkg.getComment()))
            {
                retVal = pkg;
            }
            else
            {
                pkgsToProcess.addAll(pkg.getPackageChildren());
            }
        }
        return retVal;
    }

    public static class Package
    {
        @LangUtil.EqualityMember
        private String mPackage;
        private Set<Package> mPackageChildren;
        @LangUtil.EqualityMember
        private String mComment;
        @LangUtil.EqualityMember
        private Package mParent;

        public Package(String pkg, String comment)
        {
            this(pkg, comment, new HashSet<Package>());
        }

        public Package(String pkg, String comment, Set<Package> children)
        {
            setPackage(pkg);
            setComment(comment);
            setPackageChildren(children);
        }

        public Set<Package> getPackageChildren()
        {
            return mPackageChildren;
        }

        private void setPackageChildren(Set<Package> childrenPackages)
        {
            mPackageChildren = Collections.unmodifiableSet(childrenPackages);
            for (Package child : mPackageChildren)
            {
                child.mParent = this;
            }
        }

        private void setComment(String comment)
        {
            mComment = comment;
        }

        public String getPackage()
        {
            return mPackage;
        }

        private void setPackage(String pkg)
        {
            this.mPackage = pkg;
        }

        /**
         * Follows parent links up to the root; the result excludes this node and is empty for the
         * root.
         */
        public Set<Package> getAllAncestors()
        {
            Package ancestor = mParent;
            final Set<Package> ancestors = new HashSet<Package>();
            while (ancestor != null)
            {
                ancestors.add(ancestor);
                ancestor = ancestor.mParent;
            }
            return ancestors;
        }

        public boolean isPackageAncestor(Package pkg)
        {
            return getAllAncestors().contains(pkg);
        }

        public String getComment()
        {
            return mComment;
        }

        public Package getParent()
        {
            return mParent;
        }

        /**
         * Hashes only mPackage; mComment and mParent, though marked as equality members, do not
         * affect the hash.
         */
        @Override
        public int hashCode()
        {
            return mPackage.hashCode();
        }

        @Override
        public boolean equals(Object o)
        {
            // Requires exactly the same class, then delegates to LangUtil.equals; the children set
            // carries no EqualityMember annotation.
            return o == this || (o != null && o.getClass().equals(getClass()) && LangUtil.equals(this, o));
        }

        @Override
        public String toString()
        {
            return getPackage();
        }
    }
}
