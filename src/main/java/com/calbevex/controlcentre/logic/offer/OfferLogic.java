/*
 * Holds one process-wide offer backend behind the IOfferLogic interface and checks whether the
 * device blocks the offer service. getInstance creates and initialises a TapJoyOfferLogic on its
 * first call, while setInstance can put another implementation in place before or after that.
 * Results of point operations reach callers as Handler messages whose what codes come from the
 * interface constants.
 */
package com.calbevex.controlcentre.logic.offer;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class OfferLogic {
	private static IOfferLogic instance;
	
	/**
	 * The first call builds the default backend and runs init with a null handler; later calls
	 * return that same object until setInstance replaces it.
	 */
	public static IOfferLogic getInstance(Context context) {
		if (instance == null) {
			instance = new TapJoyOfferLogic();
			instance.init(context, null);
		}
		return instance;
	}
	
	public static void setInstance(IOfferLogic logic) {
		instance = logic;
	}
	
	/**
	 * Each success code is positive and its failure code is the negation, e.g. 10 and -10 for
	 * getting points.
	 */
	public interface IOfferLogic {
		int GET_POINTS_SUCCESS = 10;
		int GET_POINTS_FAILURE = -10;
		int SPEND_POINTS_SUCCESS = 11;
		int SPEND_POINTS_FAILURE = -11;
		int AWARD_POINTS_SUCCESS = 12;
		int AWARD_POINTS_FAILURE = -12;
		
		void init(Context context, final Handler handler);
		void getPoints(Context context, final Handler handler);
		void spendPoints(int amount,Context context, final Handler handler);
		void awardPoints(int amount, Context context, final Handler handler);
		
		void showOffer(Context context, final Handler handler);
	}
	
	/**
	 * Reads /etc/hosts line by line and returns true as soon as a line contains "tapjoy" or
	 * "TAPJOY" together with 127.0.0.1. Only those two spellings match. A missing or unreadable
	 * file, or a read error, gives false.
	 */
	public static boolean isOfferBlocked() {
		try {
			File file = new File("/etc/hosts");
			if (file.exists() && file.canRead()) {
				FileInputStream fis = new FileInputStream(file.getAbsolutePath());
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				String line = "";
				while((line = br.readLine()) != null){
				    System.out.println(line);
				    if ((line.contains("tapjoy") || line.contains("TAPJOY"))
				    		&& line.contains("127.0.0.1")) {
				    	return true;
				    }
				}
				fis.close();
			    br.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
