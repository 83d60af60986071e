/*
 * Holds a professor's identifier, number, password and timezone, with numero -1 marking an empty
 * professor. For an empty professor every getter returns "" or -1, whatever the fields contain.
 */
package com.syririx.chingprof;

public class Prof {
    String identifiant;
    int numero ;
    String motPasse ;
    String timezone ;

    public Prof() {
        identifiant="";
        // The default constructor gives an empty professor. Its Europe/Paris timezone stays
        // hidden, because getTimezone returns "" while numero is -1.
        numero=-1;
        motPasse="";
        timezone="Europe/Paris";
    }

    public Prof(String _identifiant, int _numero, String _motPasse, String _timezone) {
        identifiant=_identifiant;
        numero=_numero;
        motPasse=_motPasse;
        timezone = _timezone;
    }
    public boolean isVide(){
        return (numero==-1);
    }


    public String getIdentifiant() {
        if (numero==-1) {
            return "" ;
        }
        return identifiant;
    }

    public int getNumero() {
        if (numero==-1) {
            return -1 ;
        }
        return numero;
    }

    public String getMotPasse() {
        if (numero==-1) {
            return "" ;
        }
        return motPasse;
    }

    public String getTimezone() {
        if (numero==-1) {
            return "" ;
        }
        return timezone;
    }
}
