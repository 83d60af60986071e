/*
 * Defers a reflective call: doInBackground does nothing, so the only effect is that onPostExecute,
 * on the UI thread, calls the public method named method on obj with parameter types CLASS and
 * arguments OBJ.
 */
package com.syririx.chingprof;

import android.os.AsyncTask;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public class QcmUpdateTask extends AsyncTask<Void,Void,Void>
{

    MainActivity parent;
    Object obj;
    String method;
    Class[] CLASS;
    Object[] OBJ;

    
    public QcmUpdateTask(MainActivity parent, Object obj, String method, Class[] CLASS, Object[] OBJ) 
        {
            this.parent = parent;
            this.obj = obj;
            this.method = method;
            this.CLASS=CLASS;
            this.OBJ=OBJ;
            Log.v("zzzz","UpdateTaskkkkkk/boutonaction");
        }


    @Override
    protected Void doInBackground(Void... v)
    {
        return null;
    }

 
    @Override
    protected void onPostExecute(Void result)
        {
        Log.v("zzzzzzzz","__________ creationView");
            super.onPostExecute(result);
            try {
                // getMethod matches only public methods, inherited ones included, with exactly
                // these parameter types; a missing method or an exception thrown by the call is
                // printed and dropped.
                obj.getClass().getMethod(method, CLASS).invoke(obj, OBJ);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
  
        }
    
}
