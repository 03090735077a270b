/*
 * Checks that looking up a professional's history by one of their CNS numbers returns every CNS
 * recorded for that same professional. Professional 1 has two numbers and professional 2 has one.
 * A lookup by the second number of professional 1 must therefore yield both of that professional's
 * numbers and not professional 2's. An unknown number yields an empty list.
 */
package br.gov.bradebex.esus;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbProfHistoricoCns.tbProfHistoricoCns;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.gov.bradebex.esus.sql.query.SQLContext;
import br.ufsc.bridge.esus.app.Application;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest(classes = Application.class)
@ActiveProfiles("test")
class ProfissionalServiceImplTest {

	@Autowired private SQLContext sqlContext;
	@Autowired private ProfissionalService profissionalService;

	@Test
	void historicoDosCnsDoProfissionalPorUmDeles() {
		// Empties the history table so only the three rows below exist.
		sqlContext.delete(tbProfHistoricoCns).execute();
		for (Object[] linha : new Object[][] { { 1L, "700000000000001" }, { 1L, "700000000000002" }, { 2L, "700000000000003" } }) {
			sqlContext.insert(tbProfHistoricoCns).set(tbProfHistoricoCns.coProf, (Long) linha[0]).set(tbProfHistoricoCns.nuCns, (String) linha[1]).execute();
		}

		assertEquals(Arrays.asList("700000000000001", "700000000000002"), profissionalService.getHistoricoCnsProfissionalByCns("700000000000002"));
		assertTrue(profissionalService.getHistoricoCnsProfissionalByCns("700000000000009").isEmpty());
	}
}
