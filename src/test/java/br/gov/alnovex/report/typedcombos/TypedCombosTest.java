/*
 * Checks that the typed combo presenters, built with new and not taken from Spring, list dimension
 * rows only within the place set on them. Before each test the dimension tables are emptied and
 * refilled with one state, two municipalities, three units and three teams, tied together by three
 * grouping-filter rows. The expected lists follow from those grouping rows: municipality 10 links
 * to units 20 and 21 and teams 30 and 31, while municipality 11 links to unit 22 and team 32.
 * Filters set on a presenter stay set between its loadPage calls.
 */
package br.gov.alnovex.report.typedcombos;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimAgrupadorFiltro.tbDimAgrupadorFiltro;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimEquipe.tbDimEquipe;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimMunicipio.tbDimMunicipio;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimUf.tbDimUf;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimUnidadeSaude.tbDimUnidadeSaude;
import static org.junit.jupiter.api.Assertions.assertEquals;

import br.gov.alnovex.report.common.api.relatorios.DimensaoEquipeSearchDTO;
import br.gov.alnovex.report.common.api.relatorios.DimensaoMunicipioSearchDTO;
import br.gov.alnovex.report.common.api.relatorios.DimensaoUnidadeSaudeSearchDTO;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.gov.braretro.presenter.impl.PresenterBeans;
import br.ufsc.bridge.esus.app.Application;

import com.querydsl.sql.RelationalPath;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * The combos of the report screens, made with new as the presenters make them, list the rows of
 * the dimensions within the place of the user's access.
 */
@SpringBootTest(classes = Application.class)
@ActiveProfiles("test")
class TypedCombosTest {

	@Autowired private SQLContext sqlContext;
	@Autowired private ApplicationContext context;

	@BeforeEach
	void preparar() {
		// The presenters below are made with new, so the application context is handed to
		// PresenterBeans before any of them loads a page.
		PresenterBeans.setApplicationContext(context);
		// The grouping table is emptied first and the state table last, so each table is cleared
		// before the tables its rows refer to.
		for (RelationalPath<?> tabela : Arrays.<RelationalPath<?>>asList(tbDimAgrupadorFiltro, tbDimEquipe, tbDimUnidadeSaude, tbDimMunicipio, tbDimUf)) {
			sqlContext.delete(tabela).execute();
		}
		// State 1 is the one every municipality row points at through coDimUf, so the SC filter
		// sees both municipalities.
		sqlContext.insert(tbDimUf).set(tbDimUf.coSeqDimUf, 1L).set(tbDimUf.sgUf, "SC").set(tbDimUf.noUf, "Santa Catarina").execute();
		municipio(10L, "4205407", "Florianópolis");
		municipio(11L, "4209102", "Joinville");
		unidade(20L, "1111111", "UBS Centro");
		unidade(21L, "2222222", "UBS Norte");
		unidade(22L, "3333333", "UBS Joinville");
		equipe(30L, "0000000030", "Equipe Azul");
		equipe(31L, "0000000031", "Equipe Verde");
		equipe(32L, "0000000032", "Equipe Joinville");
		// Each grouping row ties one municipality, one unit and one team, and the combos below
		// derive their lists from these links.
		agrupador(1L, 10L, 20L, 30L);
		agrupador(2L, 10L, 21L, 31L);
		agrupador(3L, 11L, 22L, 32L);
	}

	/**
	 * Inserts a municipality marked valid (stRegistroValido 1) under state 1.
	 */
	private void municipio(Long id, String ibge, String nome) {
		sqlContext.insert(tbDimMunicipio).set(tbDimMunicipio.coSeqDimMunicipio, id).set(tbDimMunicipio.coIbge, ibge)
				.set(tbDimMunicipio.noMunicipio, nome).set(tbDimMunicipio.coDimUf, 1L).set(tbDimMunicipio.stRegistroValido, 1).execute();
	}

	/**
	 * Inserts a unit marked valid. Units carry no municipality here, so they reach a municipality
	 * only through the grouping rows.
	 */
	private void unidade(Long id, String cnes, String nome) {
		sqlContext.insert(tbDimUnidadeSaude).set(tbDimUnidadeSaude.coSeqDimUnidadeSaude, id).set(tbDimUnidadeSaude.nuCnes, cnes)
				.set(tbDimUnidadeSaude.noUnidadeSaude, nome).set(tbDimUnidadeSaude.stRegistroValido, 1).execute();
	}

	/**
	 * Inserts a team marked valid. As with units, its place comes only from the grouping rows.
	 */
	private void equipe(Long id, String ine, String nome) {
		sqlContext.insert(tbDimEquipe).set(tbDimEquipe.coSeqDimEquipe, id).set(tbDimEquipe.nuIne, ine)
				.set(tbDimEquipe.noEquipe, nome).set(tbDimEquipe.stRegistroValido, 1).execute();
	}

	/**
	 * Links a municipality, a unit and a team by their ids.
	 */
	private void agrupador(Long id, Long municipio, Long unidade, Long equipe) {
		sqlContext.insert(tbDimAgrupadorFiltro).set(tbDimAgrupadorFiltro.coSeqDimAgrupadorFiltro, id).set(tbDimAgrupadorFiltro.coDimMunicipio, municipio)
				.set(tbDimAgrupadorFiltro.coDimUnidadeSaude, unidade).set(tbDimAgrupadorFiltro.coDimEquipe, equipe).execute();
	}

	@Test
	void combosListamAsLinhasDoLugarDoAcesso() {
		// With only the state set, both seeded municipalities come back, Florianópolis before
		// Joinville.
		DimensaoMunicipioTypedComboPresenterImpl municipios = new DimensaoMunicipioTypedComboPresenterImpl();
		municipios.setUnidadeFederacao("SC");
		assertEquals(Arrays.asList("Florianópolis", "Joinville"), nomes(municipios.loadPage(null, 0, 10).items, DimensaoMunicipioSearchDTO::getNome));
		// Setting the IBGE code on the same presenter narrows the list to the one municipality
		// with that code.
		municipios.setCodigoIbge("4205407");
		assertEquals(Arrays.asList("Florianópolis"), nomes(municipios.loadPage(null, 0, 10).items, DimensaoMunicipioSearchDTO::getNome));

		DimensaoUnidadeSaudeTypedComboPresenterImpl unidades = new DimensaoUnidadeSaudeTypedComboPresenterImpl();
		// Code 4205407 is municipality 10. Its grouping rows name units 20 and 21, so UBS
		// Joinville (unit 22) is left out.
		unidades.setCodigoIbge("4205407");
		assertEquals(Arrays.asList("UBS Centro", "UBS Norte"), nomes(unidades.loadPage(null, 0, 10).items, DimensaoUnidadeSaudeSearchDTO::getNome));

		DimensaoEquipeTypedComboPresenterImpl equipes = new DimensaoEquipeTypedComboPresenterImpl();
		// Municipality 10 and unit 1111111 (id 20) share only grouping row 1, whose team is 30,
		// Equipe Azul.
		equipes.setCodigoIbge("4205407");
		equipes.setCnes("1111111");
		assertEquals(Arrays.asList("Equipe Azul"), nomes(equipes.loadPage(null, 0, 10).items, DimensaoEquipeSearchDTO::getNome));
	}

	/**
	 * Maps each DTO to its name in the order the presenter returned them, so the assertions
	 * compare plain string lists.
	 */
	private static <T> List<String> nomes(List<T> itens, java.util.function.Function<T, String> nome) {
		return itens.stream().map(nome).collect(Collectors.toList());
	}
}
