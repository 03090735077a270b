/*
 * Shared header handling for single-lotação sheets. loadFichas must run first: it rejects a header
 * without a municipality code, builds a CabecalhoFichaDTO from the header and the origin
 * arguments, and writes the matching tb_fat_fichas row. The returned DTO then feeds novaLinha,
 * which creates a row of any fact table from its key column and fills the header columns by SQL
 * name. It also feeds setCidadao, which resolves the citizen of that row. Neither novaLinha nor
 * setCidadao queues the record, so callers add their own columns and queue it themselves.
 */
package br.gov.alnovex.report.business.impl.etl.fato.common;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCboService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoEquipeService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoMunicipioService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoProfissionalService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoTempoService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoUnidadeSaudeService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoFichaService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrigemDadoTranspService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrigemService;
import br.gov.alnovex.report.business.impl.etl.context.EtlSequenceManager;
import br.gov.alnovex.report.business.impl.etl.dimensao.dinamica.DimensaoCidadaoGrupoServiceImpl;
import br.gov.alnovex.report.business.impl.etl.extract.helper.ETLHelper;
import br.gov.alnovex.report.business.impl.etl.extract.helper.ExtractLotacaoHeaderFicha;
import br.gov.alnovex.report.business.impl.etl.extract.helper.ExtractLotacaoHeaderFicha.LotacaoFicha;
import br.gov.alnovex.report.business.impl.etl.fato.fichas.FatoFichasServiceImpl;
import br.gov.bradebex.esus.cds.transport.dto.common.UnicaLotacaoHeaderTransport;
import br.gov.bradebex.esus.sql.q4.TableColumnSequences;
import br.gov.bradebex.esus.sql.q4.util.Record;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.RelationalPath;

import java.util.Date;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import lombok.Getter;
import lombok.Setter;

/**
 * O cabeçalho das fichas de lotação única (complementar, consumo alimentar, procedimentos,
 * vacinação): a linha de tb_fat_fichas e as mesmas colunas de cabeçalho em cada linha de fato da
 * ficha (nu_uuid_ficha, nu_uuid_dado_transp, co_dim_tipo_ficha, co_dim_tipo_origem_dado_transp,
 * co_dim_cds_tipo_origem, co_dim_tempo, co_dim_municipio, co_dim_unidade_saude, co_dim_equipe,
 * co_dim_profissional, co_dim_cbo), e o cidadão de uma linha.
 */
@Component
public class FatoCabecalhoFichaServiceImpl {

	@Inject
	private EtlSequenceManager etlSequenceManager;

	/**
	 * Writes the tb_fat_fichas row from a FatoFichasDTO. loadFichas calls it once per accepted
	 * sheet.
	 */
	@Inject
	private FatoFichasServiceImpl fatoFichasService;

	/**
	 * Resolves a citizen key from CNS and CPF; used by setCidadao.
	 */
	@Inject
	private DimensaoCidadaoGrupoServiceImpl dimensaoCidadaoGrupoServiceImpl;

	@Inject
	private DimensaoTipoFichaService dimensaoTipoFichaService;

	@Inject
	private DimensaoTipoOrigemDadoTranspService dimensaoTipoOrigemDadoTranspService;

	@Inject
	private DimensaoTipoOrigemService dimensaoCdsTipoOrigemService;

	@Inject
	private DimensaoTempoService dimensaoTempoService;

	@Inject
	private DimensaoMunicipioService dimensaoMunicipioService;

	@Inject
	private DimensaoUnidadeSaudeService dimensaoUnidadeSaudeService;

	@Inject
	private DimensaoEquipeService dimensaoEquipeService;

	@Inject
	private DimensaoProfissionalService dimensaoProfissionalService;

	@Inject
	private DimensaoCboService dimensaoCboService;

	/**
	 * Sem o código IBGE do município a ficha não é carregada (nem a linha de tb_fat_fichas); com
	 * ele, grava a linha de tb_fat_fichas e devolve o cabeçalho das linhas de fato.
	 */
	public CabecalhoFichaDTO loadFichas(ReportEtlContext reportEtlContext, String sigla, UnicaLotacaoHeaderTransport header, String uuidFicha,
			Integer cdsTipoOrigem, Long tipoFicha, Long tipoOrigemDadoTransp, String uuidDadoTransp) throws ETLException {
		// Checked before any DTO is built or any sequence is used. sigla and uuidFicha only label
		// the exception message.
		if (header.getCodigoIbgeMunicipio() == null) {
			throw new ETLException(sigla + " with UUID " + uuidFicha + " não processado. Codigbe is null");
		}
		CabecalhoFichaDTO cabecalho = new CabecalhoFichaDTO();
		cabecalho.setUuidFicha(uuidFicha);
		cabecalho.setUuidDadoTransp(uuidDadoTransp);
		cabecalho.setTipoFicha(tipoFicha);
		cabecalho.setTipoOrigemDadoTransp(tipoOrigemDadoTransp);
		cabecalho.setCdsTipoOrigem(cdsTipoOrigem);
		// The header's attendance date becomes both the fact rows' time dimension and the date of
		// the fichas row.
		cabecalho.setData(header.getDataAtendimento());
		cabecalho.setCodigoIbgeMunicipio(header.getCodigoIbgeMunicipio());
		cabecalho.setLotacao(ExtractLotacaoHeaderFicha.extract(header));
		// The extracted lotação gets the header INE run through ETLHelper.adjustment. An INE made
		// only of spaces therefore becomes null here.
		cabecalho.getLotacao().setIne(ETLHelper.adjustment(header.getIne()));

		// The fichas row copies from cabecalho rather than from header. It therefore carries the
		// adjusted INE and the same CNES, date and municipality as every fact row of the sheet.
		FatoFichasServiceImpl.FatoFichasDTO fichas = new FatoFichasServiceImpl.FatoFichasDTO();
		fichas.setCodigoIbgeMunicipio(cabecalho.getCodigoIbgeMunicipio());
		fichas.setCnes(cabecalho.getLotacao().getCnes());
		fichas.setIne(cabecalho.getLotacao().getIne());
		fichas.setTipoFicha(tipoFicha);
		fichas.setTipoOrigemDadoTransp(tipoOrigemDadoTransp);
		fichas.setCdsTipoOrigem(cdsTipoOrigem);
		fichas.setUuidFicha(uuidFicha);
		fichas.setUuidDadoTransp(uuidDadoTransp);
		fichas.setData(cabecalho.getData());
		// Written before returning, so any CabecalhoFichaDTO obtained from here already had its
		// fichas row passed to FatoFichasServiceImpl.load.
		fatoFichasService.load(reportEtlContext, fichas);
		return cabecalho;
	}

	/**
	 * A chave nova da linha, da sequência da tabela.
	 */
	public void setChave(Record record, NumberPath<Long> coluna) throws ETLException {
		// The sequence is the one TableColumnSequences maps to the column passed, so the key
		// column decides the numbering.
		record.set(coluna, etlSequenceManager.sequenceNextValue(TableColumnSequences.sequenceOfColumn(coluna)));
	}

	/**
	 * Uma linha nova da tabela da coluna de chave, com a chave e o cabeçalho.
	 */
	public Record novaLinha(ReportEtlContext reportEtlContext, NumberPath<Long> chave, CabecalhoFichaDTO cabecalho) throws ETLException {
		// The table is the parent of the key column's metadata, cast to RelationalPath. The cast
		// holds only when the key is a column of a table path.
		Record record = new Record((RelationalPath<?>) chave.getMetadata().getParent());
		// The key is set first and the header second. setCabecalho reads the table back from the
		// record, so the record must already be built on the right table.
		setChave(record, chave);
		setCabecalho(reportEtlContext, record, cabecalho);
		return record;
	}

	/**
	 * As colunas de cabeçalho, que a tabela do registro deve ter com esses nomes.
	 */
	private void setCabecalho(ReportEtlContext reportEtlContext, Record record, CabecalhoFichaDTO cabecalho) throws ETLException {
		// Columns are found by SQL name on this table, so one method serves every fact table that
		// uses these eleven names. A table missing one of them throws IllegalArgumentException
		// partway through, after the earlier columns were already set.
		RelationalPath<?> tabela = record.getTable();
		LotacaoFicha lotacao = cabecalho.getLotacao();
		record.set(coluna(tabela, "nu_uuid_ficha"), cabecalho.getUuidFicha());
		record.set(coluna(tabela, "nu_uuid_dado_transp"), cabecalho.getUuidDadoTransp());
		record.set(coluna(tabela, "co_dim_tipo_ficha"), dimensaoTipoFichaService.lookup(reportEtlContext, cabecalho.getTipoFicha()));
		record.set(coluna(tabela, "co_dim_tipo_origem_dado_transp"),
				dimensaoTipoOrigemDadoTranspService.lookup(reportEtlContext, cabecalho.getTipoOrigemDadoTransp()));
		record.set(coluna(tabela, "co_dim_cds_tipo_origem"), dimensaoCdsTipoOrigemService.lookup(reportEtlContext, cabecalho.getCdsTipoOrigem()));
		// Time and the three type dimensions use lookup. Municipality and the four lotação
		// dimensions use lookupOrInsert.
		record.set(coluna(tabela, "co_dim_tempo"), dimensaoTempoService.lookup(reportEtlContext, cabecalho.getData()));
		record.set(coluna(tabela, "co_dim_municipio"), dimensaoMunicipioService.lookupOrInsert(reportEtlContext, cabecalho.getCodigoIbgeMunicipio()));
		record.set(coluna(tabela, "co_dim_unidade_saude"), dimensaoUnidadeSaudeService.lookupOrInsert(reportEtlContext, lotacao.getCnes()));
		record.set(coluna(tabela, "co_dim_equipe"), dimensaoEquipeService.lookupOrInsert(reportEtlContext, lotacao.getIne()));
		record.set(coluna(tabela, "co_dim_profissional"), dimensaoProfissionalService.lookupOrInsert(reportEtlContext, lotacao.getCnsProfissional()));
		record.set(coluna(tabela, "co_dim_cbo"), dimensaoCboService.lookupOrInsert(reportEtlContext, lotacao.getCboProfissional()));
	}

	/**
	 * O cidadão pelo CNS e CPF ajustados (brancos das pontas fora, em branco é null); devolve a
	 * chave do cidadão.
	 */
	public Long setCidadao(ReportEtlContext reportEtlContext, Record record, NumberPath<Long> coFatCidadaoPec, StringPath nuCns,
			StringPath nuCpf, String cns, String cpf) throws ETLException {
		// Both values are adjusted before use, so the lookup and the stored nu_cns and nu_cpf see
		// the same value. For example, a CPF made only of spaces reaches both as null.
		String cnsCidadao = ETLHelper.adjustment(cns);
		String cpfCidadao = ETLHelper.adjustment(cpf);
		Long cidadao = dimensaoCidadaoGrupoServiceImpl.lookupByCnsCpf(reportEtlContext, cnsCidadao, cpfCidadao);
		record.set(coFatCidadaoPec, cidadao);
		record.set(nuCns, cnsCidadao);
		record.set(nuCpf, cpfCidadao);
		// Returned so the caller can reuse the citizen key without reading it back from the
		// record.
		return cidadao;
	}

	/**
	 * The cast is unchecked. T comes from the caller's record.set and not from the column found,
	 * so a name that points to a column of another type is not caught here.
	 */
	@SuppressWarnings("unchecked")
	private static <T> Path<T> coluna(RelationalPath<?> tabela, String nome) {
		// Linear scan over every column of the table, matching the SQL name exactly with equals.
		for (Path<?> coluna : tabela.getColumns()) {
			if (tabela.getMetadata(coluna).getName().equals(nome)) {
				return (Path<T>) coluna;
			}
		}
		// Reached only when no column has that name.
		throw new IllegalArgumentException(tabela.getTableName() + " não tem a coluna " + nome);
	}

	/**
	 * Header values shared by every fact row of one sheet, as loadFichas fills them.
	 */
	@Getter
	@Setter
	public static class CabecalhoFichaDTO {

		private String uuidFicha;

		private String uuidDadoTransp;

		private Long tipoFicha;

		private Long tipoOrigemDadoTransp;

		private Integer cdsTipoOrigem;

		private Date data;

		private String codigoIbgeMunicipio;

		/**
		 * Lotação whose INE loadFichas has already adjusted.
		 */
		private LotacaoFicha lotacao;
	}
}
