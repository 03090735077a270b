/*
 * Saves a property through TerritorioIntegrationEsusService using TerritorioTestData, which writes
 * its forms as transport records. The test then gives each record a control row in
 * tb_relatorio_processamento at status 0 and runs the household (FCD) extract service and then the
 * individual (FCI) one. Finally it checks that all three records are processed and that the
 * household, family and individual facts carry the form ids and the citizens resolved from the
 * test CPF and CNS.
 */
package br.gov.alnovex.report.business.impl.etl.extract;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDadoTransp.tbDadoTransp;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomFamilia.tbFatCadDomFamilia;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomiciliar.tbFatCadDomiciliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadIndividual.tbFatCadIndividual;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadaoAldeado.tbFatCidadaoAldeado;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbRelatorioProcessamento.tbRelatorioProcessamento;
import static br.ufsc.bridge.esus.integration.territorio.TerritorioTestData.CNS_DEPENDENTE;
import static br.ufsc.bridge.esus.integration.territorio.TerritorioTestData.CPF_RESPONSAVEL;
import static org.junit.jupiter.api.Assertions.assertEquals;

import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.ufsc.bridge.esus.integration.territorio.TerritorioTestData;
import br.ufsc.bridge.pec.backend.integration.TerritorioIntegrationEsusService;

import com.querydsl.core.Tuple;
import com.querydsl.sql.RelationalPath;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The forms a territory operation writes into tb_dado_transp are loaded by the FCD and FCI steps
 * of the ETL.
 */
class FichasTerritorioEtlTest extends AbstractFichasEtlTest {

	/**
	 * Writes the property's forms into tb_dado_transp when salvarImovel runs.
	 */
	@Autowired TerritorioIntegrationEsusService territorioService;

	@Override
	List<RelationalPath<?>> tabelas() {
		// Names, for the base class, the four fact tables this test reads or that the two steps
		// fill.
		return List.of(tbFatCadDomiciliar, tbFatCadDomFamilia, tbFatCadIndividual, tbFatCidadaoAldeado);
	}

	@Test
	void fichasDoImovelSalvoSaoCarregadasPelosPassosFcdEFci() throws Exception {
		// Seeds the territory test rows through sqlContext before the property is saved.
		TerritorioTestData.dados(sqlContext);
		territorioService.salvarImovel(TerritorioTestData.imovel(null), TerritorioTestData.usuario());
		// the control row the run's first stage gives each new transport record
		List<Tuple> registros = sqlContext.newQuery().select(tbDadoTransp.coSeqDadoTransp, tbDadoTransp.tpDadoTransp).from(tbDadoTransp).fetch();
		// Each control row reuses the transport id as its own key and as coDadoTransp, copies the
		// type and starts at stProcessamento 0. This way the ids asserted below point at the same
		// row in both tables.
		for (Tuple registro : registros) {
			Long id = registro.get(tbDadoTransp.coSeqDadoTransp);
			sqlContext.insert(tbRelatorioProcessamento).set(tbRelatorioProcessamento.coSeqRelatorioProcessamento, id).set(tbRelatorioProcessamento.coDadoTransp, id)
					.set(tbRelatorioProcessamento.tpDadoTransp, registro.get(tbDadoTransp.tpDadoTransp)).set(tbRelatorioProcessamento.stProcessamento, 0).execute();
		}

		carregar(ExtractCadastroDomiciliarService.class);
		carregar(ExtractCadastroIndividualService.class);

		// The save must have written exactly three transport records. The list was read before
		// loading, so the processed checks that follow cover each of them.
		assertEquals(3, registros.size());
		registros.forEach(registro -> assertProcessada(registro.get(tbDadoTransp.coSeqDadoTransp)));
		// valor reads the household record's unique form id, and the household fact must carry it
		// as both its uuid and its origin uuid.
		String fcd = valor(tbDadoTransp.coUnicoFicha, tbDadoTransp.tpDadoTransp.eq(TipoDadoTranspEnum.CDS_CADASTRO_DOMICILIAR.getId()));
		Tuple cadastro = sqlContext.newQuery().select(tbFatCadDomiciliar.all()).from(tbFatCadDomiciliar).fetchOne();
		assertEquals(fcd, cadastro.get(tbFatCadDomiciliar.nuUuidFicha));
		assertEquals(fcd, cadastro.get(tbFatCadDomiciliar.nuUuidFichaOrigem));
		// stAnimalGato 1 must be carried over from the saved property.
		assertEquals(1, cadastro.get(tbFatCadDomiciliar.stAnimalGato));
		Tuple familia = sqlContext.newQuery().select(tbFatCadDomFamilia.all()).from(tbFatCadDomFamilia).fetchOne();
		// The family's responsible citizen is resolved by CPF_RESPONSAVEL, and the family counts
		// two members.
		assertEquals(cidadao(CPF_RESPONSAVEL), familia.get(tbFatCadDomFamilia.coFatCidadaoPec));
		assertEquals(2, familia.get(tbFatCadDomFamilia.qtMembroFamiliar));
		Tuple dependente = sqlContext.newQuery().select(tbFatCadIndividual.all()).from(tbFatCadIndividual)
				.where(tbFatCadIndividual.coFatCidadaoPec.eq(cidadao(CNS_DEPENDENTE))).fetchOne();
		// The dependent's individual fact, found by CNS_DEPENDENTE, must name the responsible
		// citizen resolved by CPF.
		assertEquals(cidadao(CPF_RESPONSAVEL), dependente.get(tbFatCadIndividual.coFatCidadaoPecResponsvl));
		// There are two individual facts in total, and one of them is the dependent's.
		assertEquals(2, sqlContext.newQuery().from(tbFatCadIndividual).fetchCount());
	}
}
