/*
 * Builds the recipe, cookbook and comment addresses the app opens, adds the client's parameters to
 * them, and completes a login from a reminder-code link. The stored "TOKEN" preference is the
 * shared state. checkLogin writes it, and the comment, cookbook and parameter builders read it.
 * addAllParamsToUrl feeds getAllParams into generateUrlWithParams, and prepareUrl sends addresses
 * ending in "#comments" through getCommentsUrl.
 */
package com.veldavo.povarenok.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.Application;
import com.veldavo.povarenok.data.LoginResult;
import com.veldavo.povarenok.data.NameValuePair;
import com.veldavo.povarenok.listener.OnTokenSetListener;
import com.veldavo.povarenok.server.RequestAsyncTask;
import com.veldavo.povarenok.server.SimpleRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class UrlUtils
{
    /**
     * Acts only when the address contains the reminder-code check path. For any other address no
     * request is made and the listener is never called.
     */
    public static void checkLogin( final String url, final OnTokenSetListener listener )
    {
        if ( url.contains( "login.portal.example/ajax/app/checkremindcode" ) )
        {
            new SimpleRequest( url, new RequestAsyncTask.OnGetRequestAsyncTaskListener()
            {
                @Override
                public void onGetRequestAsyncTaskResult( Object object, String errMsg )
                {
                    // Only a String response is handled; a null or other result ends here
                    // silently.
                    if ( object != null && object instanceof String )
                    {
                        try
                        {
                            Gson gson = new Gson();
                            // Every "(" and ")" is removed first, so a body such as
                            // ({"token":"abc"}) parses as plain JSON. Bad JSON or an empty result
                            // throws inside this try block.
                            LoginResult lrData = gson.fromJson( ( (String) object ).replace( "(", "" ).replace( ")", "" ), LoginResult.class );
                            Preferences.init( Application.getContext() );
                            // The login flag and token are stored before the listener fires, so
                            // the listener can read the new token.
                            Data.setIsLogin( Application.getContext(), true );
                            Preferences.putString( "TOKEN", lrData.getToken() );
                            listener.onTokenSet();
                        }
                        catch ( Exception e )
                        {
                            // Any exception, including one thrown by the listener, is only logged.
                            AppLog.error( e );
                        }
                    }
                }
            } );
        }
    }

    public static String getCleanedUrl( String url )
    {
        String siteUrlBasic = "http://www.recipes.example/app/recipe/";
        return siteUrlBasic + Uri.parse( url ).getLastPathSegment() + "/";
    }

    public static String getCookBookUrl()
    {
        return "http://backend.cookery.example/api/get-kk-rubrics?token=" + Preferences.getString( "TOKEN" );
    }

    public static Uri getCommentsUrl( String url )
    {
        if ( !Preferences.getString( "TOKEN" ).isEmpty() )
        {
            Uri uri = Uri.parse( url );
            // The scheme-specific part excludes the fragment, so the old "#comments" is dropped
            // and then re-added after the token. With token abc, ".../5/#comments" becomes
            // ".../5/?token=abc#comments", and ".../5/?x=1#comments" becomes
            // ".../5/?x=1&token=abc#comments".
            String scheme = uri.getScheme() + ":" + uri.getEncodedSchemeSpecificPart() + ( uri.getQuery() == null ? "?" : "&" ) + "token=" + Preferences.getString( "TOKEN" ) + "#comments";
            return Uri.parse( scheme );
        }
        else
        {
            return Uri.parse( url );
        }
    }

    public static String generateUrlWithParams( @NonNull String url, List<NameValuePair> params )
    {
        StringBuilder sb = new StringBuilder();
        sb.append( url );
        if ( !url.contains( "?" ) )
        {
            sb.append( "?" );
        }

        for ( NameValuePair param : params )
        {
            sb.append( "&" );
            sb.append( param.getName() );
            sb.append( "=" );
            sb.append( Uri.encode( param.getValue() ) );
        }

        return sb.toString();
    }

    /**
     * Returns version, platform, device class and image-size flag, followed by token, invite token
     * and email, each added only when stored non-empty.
     */
    public static List<NameValuePair> getAllParams( Context owner )
    {
        List<NameValuePair> params = new ArrayList<>();

        // Kept only when the package lookup fails.
        String sVersion = "2.0";
        try
        {
            PackageInfo pinfo = owner.getPackageManager().getPackageInfo( owner.getPackageName(), 0 );
            sVersion = pinfo.versionName;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            e.printStackTrace();
        }

        params.add( new NameValuePair( "v", sVersion ) );
        params.add( new NameValuePair( "os", "android" ) );
        params.add( new NameValuePair( "screen", CommonUtils.isTablet() ? "tablet" : "smartphone" ) );
        params.add( new NameValuePair( "big_images", Data.isBigImages() ? "true" : "false" ) );

        Preferences.init( owner );
        if ( !Preferences.getString( "TOKEN" ).isEmpty() )
        {
            params.add( new NameValuePair( "token", Preferences.getString( "TOKEN" ) ) );
        }

        if ( !Preferences.getString( "invite_token" ).isEmpty() )
        {
            params.add( new NameValuePair( "invite_token", Preferences.getString( "invite_token" ) ) );
        }

        if ( !Preferences.getString( "EMAIL" ).isEmpty() )
        {
            params.add( new NameValuePair( "email", Preferences.getString( "EMAIL" ) ) );
        }

        return params;
    }

    public static String addAllParamsToUrl( int id, Context context )
    {
        return generateUrlWithParams( getRecipeUrl( id ), getAllParams( context ) );
    }

    public static String getRecipeUrl( int id )
    {
        String siteUrl = "http://www.recipes.example/app/recipe/";
        return siteUrl + id + "/";
    }

    public static String addAllParamsToUrl( String url, Context context )
    {
        return generateUrlWithParams( url, getAllParams( context ) );
    }

    /**
     * Four items: API base, method name, then the "token" parameter name and the stored token.
     */
    public static String[] getCookbookRubricsAbbesses()
    {
        String[] loadCookbookRubricsTriple =
        {
            "http://api1.recipes.example/api/", "get-kk-rubrics", "token", Preferences.getString( "TOKEN" )
        };
        return loadCookbookRubricsTriple;
    }

    public static Uri prepareUrl( String url )
    {
        // Only addresses ending exactly in "#comments" get the token added; all others are parsed
        // unchanged.
        return url.endsWith( "#comments" ) ? getCommentsUrl( url ) : Uri.parse( url );
    }

    public static String[] getRecipeInfoUrl( int shareId )
    {
        String shareIdStr = String.valueOf( shareId );
        String[] loadRecipeTriple =
        {
            "http://api1.recipes.example/api/", "get-recipe-info", "id", shareIdStr
        };

        return loadRecipeTriple;
    }

    /**
     * Six items: app base and "recipe/<id>" path, then the screen and save name/value pairs.
     */
    public static String[] getLoadHtmlUrl( int id )
    {
        return new String[]
        {
            "http://api1.recipes.example/app/", "recipe/" + id, "screen", CommonUtils.isTablet() ? "tablet" : "smartphone", "save", "1"
        };
    }

}
