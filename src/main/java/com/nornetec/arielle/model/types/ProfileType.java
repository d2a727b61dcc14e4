/*
 * The two profile kinds; name lookup returns CLASSIC for a null or unmatched name instead of
 * throwing.
 */
package com.nornetec.arielle.model.types;

public enum ProfileType
{
    CLASSIC,
    CONNECTED;
    
    public static ProfileType getProfileTypeByName( String name )
    {
        ProfileType type = CLASSIC;
        try
        {
            type = ProfileType.valueOf( name );
        }
        catch ( Exception e )
        {
            // unknown or null name, keep CLASSIC
        }
        return type;
    }
}
