/*
 * Reversible character shift: AddEncriptation adds 3 to characters at even 0-based indexes and 5
 * to those at odd ones, and RemoveEncriptation subtracts the same amounts.
 */
package br.com.telrenor.healthmapandroid.automacao;

public class CCrypt {
	
	public CCrypt(){
	}
	
	public String AddEncriptation(String pString){
		char lChar;
		String lEnc = "";
		
		for (int lInt = 0; lInt < pString.length(); lInt++) {
			// True when lInt + 1 is even, i.e. lInt is odd; e.g. "AB" becomes "DG" as A+3 and B+5.
			// The char cast wraps past U+FFFF, a null argument throws at length(), and empty input
			// gives "".
			if (  ((lInt + 1) / 2 ) * 2   == lInt + 1) {
				lChar = pString.substring( lInt , lInt + 1 ).toCharArray()[0];
				lEnc =  lEnc + String.valueOf(  (char) (lChar + 5) );
			}else{
				lChar = pString.substring( lInt , lInt + 1 ).toCharArray()[0];
				lEnc =  lEnc + String.valueOf( (char) (lChar + 3) );
			}
		}
		return lEnc;
	}
	
	public String RemoveEncriptation(String pString){
		char lChar;
		String lEnc = "";
		
		// Uses the same parity test, so applying it to AddEncriptation's output restores the
		// input.
		for (int lInt = 0; lInt < pString.length(); lInt++) {
			if (  ((lInt + 1) / 2 ) * 2   == lInt + 1) {
				lChar = pString.substring( lInt , lInt + 1 ).toCharArray()[0];
				lEnc =  lEnc + String.valueOf(  (char) (lChar - 5) );
			}else{
				lChar = pString.substring( lInt , lInt + 1 ).toCharArray()[0];
				lEnc =  lEnc + String.valueOf( (char) (lChar - 3) );
			}
		}
		return lEnc;
	}
}
