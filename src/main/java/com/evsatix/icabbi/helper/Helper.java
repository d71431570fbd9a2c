/*
 * Builds a fixed, hard-coded list of three companies, each accepting cash and credit card and
 * offering one quote for a vehicle with id 132. The first quote carries a single price, while the
 * other two carry a minimum and a maximum. ETAs, prices and ratings all differ between the three.
 */
package com.evsatix.icabbi.helper;

import com.evsatix.icabbi.entities.Company;
import com.evsatix.icabbi.entities.PaymentMethods;
import com.evsatix.icabbi.entities.Quote;
import com.evsatix.icabbi.entities.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class Helper {

    /**
     * Creates new objects on every call, so callers may change the returned list and its entries
     * without affecting later calls.
     */
    public static List<Company> getCompanies(){
        List<Company> companies = new ArrayList<>();


        Company c = new Company();
        c.setId(5164);
        c.setLogoURL("http://cab-logos.example/images/logo.png");
        c.setName("Kompanija");

        PaymentMethods pm = new PaymentMethods();
        pm.setCashAllowed(true);
        pm.setCreditCardAllowed(true);
        c.setPaymentMethods(pm);

        // Ratings rise 2, 3, 4 across the three companies while quote ETAs rise 1, 3, 8, so
        // ordering the companies highest-rated first reverses their nearest-first order.
        c.setRating(2);

        Quote quote = new Quote();
        quote.setCurrency("$");
        quote.setEta(1);
        quote.setPrice(25);
        // Only this quote sets a single price, 25, with type text FIXED; the later quotes set
        // priceMin and priceMax with type ESTIMATE instead.
        quote.setTypeRaw("FIXED");

        Vehicle vt = new Vehicle();
        vt.setId(132);
        vt.setTypeRaw("LIMO");
        vt.setName("SEDAN");

        quote.setVehicle(vt);

        List<Quote> quotes = new ArrayList<>();
        quotes.add(quote);
        c.setQuotes(quotes);

        companies.add(c);

        //including more data

        Company c1 = new Company();
        c1.setId(564);
        c1.setLogoURL("http://cab-logos.example/images/logo.png");
        c1.setName("Kompanija 2 Lorem Ipsum");

        PaymentMethods pm1 = new PaymentMethods();
        pm1.setCashAllowed(true);
        pm1.setCreditCardAllowed(true);
        c1.setPaymentMethods(pm1);

        c1.setRating(3);

        Quote quote1 = new Quote();
        quote1.setCurrency("$");
        quote1.setEta(3);
        // The range 33.33 to 63.33 lies between the first company's 25 and the third's 100 to 150.
        quote1.setPriceMin(33.33);
        quote1.setPriceMax(63.33);
        quote1.setTypeRaw("ESTIMATE");

        Vehicle vt1 = new Vehicle();
        vt1.setId(132);
        vt1.setTypeRaw("TAXI");
        vt1.setName("TAXI");

        quote1.setVehicle(vt1);

        List<Quote> quotes1 = new ArrayList<>();
        quotes1.add(quote1);
        c1.setQuotes(quotes1);

        companies.add(c1);


        //end company 2

        Company c2 = new Company();
        c2.setId(56422);
        c2.setLogoURL("http://cab-logos.example/images/logo.png");
        c2.setName("Kompanija 3 Lorem");

        PaymentMethods pm2 = new PaymentMethods();
        pm2.setCashAllowed(true);
        pm2.setCreditCardAllowed(true);
        c2.setPaymentMethods(pm2);

        c2.setRating(4);

        Quote quote2 = new Quote();
        quote2.setCurrency("$");
        quote2.setEta(8);
        quote2.setPriceMin(100);
        quote2.setPriceMax(150);
        quote2.setTypeRaw("ESTIMATE");

        Vehicle vt2 = new Vehicle();
        // All three vehicles share id 132 although their type and name texts differ, so the id
        // alone does not tell them apart.
        vt2.setId(132);
        vt2.setTypeRaw("TAXI");
        vt2.setName("TAXI");

        quote2.setVehicle(vt2);

        List<Quote> quotes2 = new ArrayList<>();
        quotes2.add(quote2);
        c2.setQuotes(quotes2);

        companies.add(c2);

        return companies;
    }

}
