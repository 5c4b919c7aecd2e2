/*
 * Stand-in for java.util.jar.Pack200, which JDK 14 and later lack and the IzPack 4.3.5 compiler
 * loads even when nothing is packed. installer.sh compiles it with
 * javac --patch-module java.base=stubs/pack200 and hands it to the compiler's JVM with
 * --patch-module java.base. Only what the compiler calls: newPacker(), whose packer's properties()
 * is a working SortedMap. The installer itself runs on the plain JDK.
 */
package java.util.jar;

import java.util.SortedMap;
import java.util.TreeMap;

public abstract class Pack200
{
    private Pack200()
    {
    }

    public static Packer newPacker()
    {
        final SortedMap<String, String> properties = new TreeMap<String, String>();
        return new Packer()
        {
            @Override
            public SortedMap<String, String> properties()
            {
                return properties;
            }
        };
    }

    public interface Packer
    {
        SortedMap<String, String> properties();
    }
}
