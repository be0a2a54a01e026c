/*
 * Carries the user's feature flags, an error flag with its message and a list of portfolio ids,
 * and parses them from a JSON string; AuthSession.parse uses it for the nested userState object.
 */
package com.norletec.application.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserState implements Serializable {
    private boolean pfm = false;
    private boolean fitness = false;
    private boolean portfolio = false;
    private boolean error = false;
    private String message = "";
    /**
     * Initialized to an empty list, so the getter returns a non-null list after a fresh
     * construction or a failed parse, unless setPortfolioIds is given null.
     */
    private ArrayList<String> portfolioIds = new ArrayList<String>();

    public String getMessage() {
        return message;
    }

    public ArrayList<String> getPortfolioIds() {
        return portfolioIds;
    }

    public boolean isError() {
        return error;
    }

    public boolean isFitness() {
        return fitness;
    }

    public boolean isPfm() {
        return pfm;
    }

    public boolean isPortfolio() {
        return portfolio;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setFitness(boolean fitness) {
        this.fitness = fitness;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPfm(boolean pfm) {
        this.pfm = pfm;
    }

    public void setPortfolio(boolean portfolio) {
        this.portfolio = portfolio;
    }

    public void setPortfolioIds(ArrayList<String> portfolioIds) {
        this.portfolioIds = portfolioIds;
    }



    /**
     * Keys differ in case: PFM and Fitness are capitalized, while portfolio, error, message and
     * portfolioIds are not; absent keys give false or empty. All values are read before any setter
     * runs, so a malformed string or a bad portfolioIds element returns an object with every
     * default rather than a partial one. Null json does the same.
     */
    public static UserState parse(String json) {

        UserState userState = new UserState();
        ArrayList<String> ids = new ArrayList<>();
        if (json != null) {

            try {
                JSONObject jsonObject = new JSONObject(json);

                boolean pfm = jsonObject.has("PFM") ? jsonObject.getBoolean("PFM") : false;
                boolean portfolio = jsonObject.has("portfolio") ? jsonObject.getBoolean("portfolio") : false;
                boolean fitness = jsonObject.has("Fitness") ? jsonObject.getBoolean("Fitness") : false;
                boolean error = jsonObject.has("error") ? jsonObject.getBoolean("error") : false;
                String message = jsonObject.has("message") ? jsonObject.getString("message") : "";

                if (jsonObject.has("portfolioIds")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("portfolioIds");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // There is no per-element catch here, unlike linkedAccounts in
                        // AuthSession, so one unreadable id aborts the whole parse.
                        ids.add(jsonArray.getString(i));
                    }
                }


                userState.setPortfolio(portfolio);
                userState.setPfm(pfm);
                userState.setFitness(fitness);
                userState.setError(error);
                userState.setMessage(message);
                userState.setPortfolioIds(ids);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userState;
    }
}
