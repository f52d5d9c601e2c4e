/*
 * Holds shared string keys and a lazily built lookup from school name to website URL. getSchoolMap
 * builds a 45-entry HashMap on first use and hands that same instance to every later caller,
 * rebuilding it only when it is null or has been emptied. Because the returned map is mutable and
 * shared, a caller that removes entries changes what every other caller sees until the map becomes
 * empty.
 */
package com.ixvoza.sd4all.utils;

import java.util.HashMap;
import java.util.Map;

public class AppConstants {

	/**
	 * Plain key strings; they are not final, so any code can reassign them.
	 */
	public static String WEB_URL = "web_url";
	public static String UNIVERSITY = "university";

	/**
	 * Null until the first getSchoolMap call; after that it keeps the map built there.
	 */
	private static Map<String, String> SCHOOL_WEBSITE_MAP;

	public static Map<String, String> getSchoolMap () {
		// The isEmpty check means a cleared map is replaced. For example, after clear() the next
		// call builds a new map with all 45 entries, but after removing one entry the remaining 44
		// are returned as they are.
		if (SCHOOL_WEBSITE_MAP == null || SCHOOL_WEBSITE_MAP.isEmpty()) {

			// A new HashMap replaces the old reference, so a map a caller already holds is not
			// refilled, and iteration order does not follow the order of the put calls.
			SCHOOL_WEBSITE_MAP = new HashMap<>();
			// Keys are the exact display names, accents and dashes included, so a lookup must use
			// the identical string; any other spelling gets null from get.
			SCHOOL_WEBSITE_MAP.put("CEIA – Centro de Capacitação em Educação Inclusiva e Acessibilidade", "https://schools.example/site01");
			SCHOOL_WEBSITE_MAP.put("EMEF Arthur Oscar Jochims", "https://schools.example/site02");
			SCHOOL_WEBSITE_MAP.put("EMEF Arthur Pereira de Vargas", "https://schools.example/site03");
			SCHOOL_WEBSITE_MAP.put("EMEF Assis Brasil", "https://schools.example/site04");
			SCHOOL_WEBSITE_MAP.put("EMEF Barão de Mauá", "https://schools.example/site05");
			SCHOOL_WEBSITE_MAP.put("EMEF Bilíngue para Surdos Vitória", "https://schools.example/site06");
			SCHOOL_WEBSITE_MAP.put("EMEF Carlos Drummond de Andrade", "https://schools.example/site07");
			SCHOOL_WEBSITE_MAP.put("EMEF Castelo Branco", "https://schools.example/site08");
			SCHOOL_WEBSITE_MAP.put("EMEF Ceará", "https://schools.example/site09");
			SCHOOL_WEBSITE_MAP.put("EMEF Coronel Francisco Pinto Bandeira", "https://schools.example/site10");
			SCHOOL_WEBSITE_MAP.put("EMEF David Canabarro", "https://schools.example/site11");
			SCHOOL_WEBSITE_MAP.put("EMEF Doutor Nelson Paim Terra", "https://schools.example/site12");
			SCHOOL_WEBSITE_MAP.put("EMEF Duque de Caxias", "https://schools.example/site13");
			SCHOOL_WEBSITE_MAP.put("EMEF Engenheiro Ildo Meneghetti", "https://schools.example/site14");
			SCHOOL_WEBSITE_MAP.put("EMEF Erna Würth", "https://schools.example/site15");
			SCHOOL_WEBSITE_MAP.put("EMEF Farroupilha", "https://schools.example/site16");
			SCHOOL_WEBSITE_MAP.put("EMEF General Neto", "https://schools.example/site17");
			SCHOOL_WEBSITE_MAP.put("EMEF General Osório", "https://schools.example/site18");
			SCHOOL_WEBSITE_MAP.put("EMEF Gonçalves Dias", "https://schools.example/site19");
			SCHOOL_WEBSITE_MAP.put("EMEF Governador Leonel de Moura Brizola", "https://schools.example/site20");
			SCHOOL_WEBSITE_MAP.put("EMEF Governador Walter Peracchi de Barcellos", "https://schools.example/site21");
			SCHOOL_WEBSITE_MAP.put("EMEF Guajuviras", "https://schools.example/site22");
			SCHOOL_WEBSITE_MAP.put("EMEF Ícaro", "https://schools.example/site23");
			SCHOOL_WEBSITE_MAP.put("EMEF Irmão Pedro", "https://schools.example/site24");
			SCHOOL_WEBSITE_MAP.put("EMEF Jacob Longoni", "https://schools.example/site25");
			SCHOOL_WEBSITE_MAP.put("EMEF João Palma da Silva", "https://schools.example/site26");
			SCHOOL_WEBSITE_MAP.put("EMEF João Paulo I", "https://schools.example/site27");
			SCHOOL_WEBSITE_MAP.put("EMEF Max Adolfo Oderich", "https://schools.example/site28");
			SCHOOL_WEBSITE_MAP.put("EMEF Ministro Rubem Carlos Ludwig", "https://schools.example/site29");
			SCHOOL_WEBSITE_MAP.put("EMEF Monteiro Lobato", "https://schools.example/site30");
			SCHOOL_WEBSITE_MAP.put("EMEF Paulo Freire", "https://schools.example/site31");
			SCHOOL_WEBSITE_MAP.put("EMEF Paulo VI", "https://schools.example/site32");
			SCHOOL_WEBSITE_MAP.put("EMEF Pernambuco", "https://schools.example/site33");
			SCHOOL_WEBSITE_MAP.put("EMEF Prefeito Edgar Fontoura", "https://schools.example/site34");
			SCHOOL_WEBSITE_MAP.put("EMEF Professor Doutor Rui Cirne Lima", "https://schools.example/site35");
			SCHOOL_WEBSITE_MAP.put("EMEF Professor Thiago Würth", "https://schools.example/site36");
			SCHOOL_WEBSITE_MAP.put("EMEF Professora Nancy Ferreira Pansera", "https://schools.example/site37");
			SCHOOL_WEBSITE_MAP.put("EMEF Professora Odette Yolanda Oliveira Freitas", "https://schools.example/site38");
			SCHOOL_WEBSITE_MAP.put("EMEF Rio de Janeiro", "https://schools.example/site39");
			SCHOOL_WEBSITE_MAP.put("EMEF Rio Grande do Sul", "https://schools.example/site40");
			SCHOOL_WEBSITE_MAP.put("EMEF Rondônia", "https://schools.example/site41");
			SCHOOL_WEBSITE_MAP.put("EMEF Santos Dumont", "https://schools.example/site42");
			SCHOOL_WEBSITE_MAP.put("EMEF Sete de Setembro", "https://schools.example/site43");
			SCHOOL_WEBSITE_MAP.put("EMEF Tancredo de Almeida Neves", "https://schools.example/site44");
			// Each key here is distinct; a repeated key would replace the earlier URL rather than
			// add an entry.
			SCHOOL_WEBSITE_MAP.put("EMEF Theodoro Bogen", "https://schools.example/site45");
		}
		// Returns the shared instance itself, not a copy.
		return SCHOOL_WEBSITE_MAP;
	}
}
