/*
 * Builds one PEC attendance transport record that embeds an individual-attendance form and a
 * vaccination form, writes it through the base class's ficha helper, runs
 * ExtractPecAtendimentoService with carregar and then checks what it wrote. The record must end
 * processed, and each embedded form must get its own tb_fat_fichas row under the record's uuid.
 * Each fact row must carry its form's uuid, ficha type 9 and the citizen key that cidadao(CNS)
 * resolves, so both parts stay tied to one citizen.
 */
package br.gov.alnovex.report.business.impl.etl.extract;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimImunobiologico.tbDimImunobiologico;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoIndividual.tbFatAtendimentoIndividual;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatFichas.tbFatFichas;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatVacinacao.tbFatVacinacao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatVacinacaoVacina.tbFatVacinacaoVacina;
import static org.junit.jupiter.api.Assertions.assertEquals;

import br.gov.bradebex.esus.cds.transport.generated.thrift.atendimentoindividual.FichaAtendimentoIndividualChildThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.atendimentoindividual.FichaAtendimentoIndividualMasterThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.pec.EsusPecAtendimentoThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.vacinacao.FichaVacinacaoChildThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.vacinacao.FichaVacinacaoMasterThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.vacinacao.VacinaRowThrift;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;

import com.querydsl.core.Tuple;
import com.querydsl.sql.RelationalPath;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Um atendimento do prontuário passa pelo passo "PEC": cada parte que traz vai para os fatos da
 * ficha do seu tipo.
 */
class ExtractPecAtendimentoEtlTest extends AbstractFichasEtlTest {

	@Override
	List<RelationalPath<?>> tabelas() {
		// Names, for the base class, the three fact tables whose rows the assertions below read.
		return List.of(tbFatAtendimentoIndividual, tbFatVacinacao, tbFatVacinacaoVacina);
	}

	@Test
	void atendimentoComAtendimentoIndividualEVacinacaoGravaAsDuasFichas() throws Exception {
		// Both parts share CNS and origin 3 but take different headers: the individual form uses
		// variasLotacoes() and the vaccination form uses unicaLotacao(), so each part is extracted
		// with its own header.
		FichaAtendimentoIndividualMasterThrift atendimento = new FichaAtendimentoIndividualMasterThrift().setUuidFicha("pec-fai").setTpCdsOrigem(3)
				.setHeaderTransport(variasLotacoes()).setAtendimentosIndividuais(List.of(new FichaAtendimentoIndividualChildThrift().setCns(CNS).setTurno(1L)));
		FichaVacinacaoMasterThrift vacinacao = new FichaVacinacaoMasterThrift().setUuidFicha("pec-fv").setTpCdsOrigem(3).setHeaderTransport(unicaLotacao())
				.setVacinacoes(List.of(new FichaVacinacaoChildThrift().setCnsCidadao(CNS).setVacinas(List.of(new VacinaRowThrift().setImunobiologico(9042L)))));
		// Record id 1 is the one assertProcessada(1) checks after loading, and its uuid "dado-pec"
		// is the value the fichas query filters on.
		ficha(1, TipoDadoTranspEnum.ESUS_PEC_ATENDIMENTO, "dado-pec",
				new EsusPecAtendimentoThrift().setCnsCidadao(CNS).setAtendimentoIndividual(atendimento).setVacinacao(vacinacao));

		carregar(ExtractPecAtendimentoService.class);

		assertProcessada(1);
		// one fichas row per part, both with the type of the clinical-record attendance
		assertEquals(List.of("pec-fai", "pec-fv"), sqlContext.newQuery().select(tbFatFichas.nuUuidFicha).from(tbFatFichas)
				.where(tbFatFichas.nuUuidDadoTransp.eq("dado-pec").and(tbFatFichas.coDimTipoFicha.eq(9L))).orderBy(tbFatFichas.nuUuidFicha.asc()).fetch());
		// Both fact rows below must reference this same citizen key.
		Long cidadao = cidadao(CNS);
		// fetchOne fails when more than one row matches, so this also checks that the individual
		// part produced a single fact.
		Tuple individual = sqlContext.newQuery().select(tbFatAtendimentoIndividual.all()).from(tbFatAtendimentoIndividual).fetchOne();
		assertEquals(cidadao, individual.get(tbFatAtendimentoIndividual.coFatCidadaoPec));
		assertEquals(9L, individual.get(tbFatAtendimentoIndividual.coDimTipoFicha));
		assertEquals("pec-fai", individual.get(tbFatAtendimentoIndividual.nuUuidFicha));
		Tuple vacina = sqlContext.newQuery().select(tbFatVacinacao.all()).from(tbFatVacinacao).fetchOne();
		assertEquals(cidadao, vacina.get(tbFatVacinacao.coFatCidadaoPec));
		assertEquals(9L, vacina.get(tbFatVacinacao.coDimTipoFicha));
		assertEquals("pec-fv", vacina.get(tbFatVacinacao.nuUuidFicha));
		// The vaccine row's immunobiological 9042 must resolve to the dimension key whose
		// identifier is the text "9042". The vaccine row is found through the key of the
		// vaccination fact read above.
		assertEquals(valor(tbDimImunobiologico.coSeqDimImunobiologico, tbDimImunobiologico.nuIdentificador.eq("9042")),
				valor(tbFatVacinacaoVacina.coDimImunobiologico, tbFatVacinacaoVacina.coFatVacinacao.eq(vacina.get(tbFatVacinacao.coSeqFatVacinacao))));
	}
}
