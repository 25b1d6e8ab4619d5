/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package as.arc.nasmaster;

public final class Manifest {
     
    public static final class permission {
         
        public static final String C2D_MESSAGE = "as.arc.nasmaster.permission.C2D_MESSAGE";
    }
}
