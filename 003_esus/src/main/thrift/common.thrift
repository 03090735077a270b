// Parts shared by the fichas. Dates are epoch milliseconds (i64); coded values are i64 ids.
namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.common

struct UnicaLotacaoHeaderThrift {
	1: optional string profissionalCNS;
	2: optional string cboCodigo_2002;
	3: optional string cnes;
	4: optional string ine;
	5: optional i64 dataAtendimento;
	6: optional string codigoIbgeMunicipio;
}

struct LotacaoHeaderThrift {
	1: optional string profissionalCNS;
	2: optional string cboCodigo_2002;
	3: optional string cnes;
	4: optional string ine;
}

struct VariasLotacoesHeaderThrift {
	1: optional LotacaoHeaderThrift lotacaoFormPrincipal;
	2: optional LotacaoHeaderThrift lotacaoFormAtendimentoCompartilhado;
	3: optional i64 dataAtendimento;
	4: optional string codigoIbgeMunicipio;
}

struct ProblemaCondicaoThrift {
	1: optional string uuidProblema;
	2: optional string ciap;
	3: optional string cid10;
	4: optional i64 situacaoId;
	5: optional i64 dataInicioProblema;
	6: optional i64 dataFimProblema;
	7: optional bool avaliado;
	8: optional i64 coSequencialEvolucao;
	9: optional string coUnicoEvolucao;
}

struct EnderecoLocalPermanenciaThrift {
	1: optional string bairro;
	2: optional string cep;
	3: optional string codigoIbgeMunicipio;
	4: optional string complemento;
	5: optional string nomeLogradouro;
	6: optional string numero;
	7: optional string numeroDneUf;
	8: optional string telefoneContato;
	9: optional string telefoneResidencia;
	10: optional string tipoLogradouroNumeroDne;
	11: optional bool stSemNumero;
	12: optional string pontoReferencia;
	13: optional string microArea;
	14: optional bool stForaArea;
	15: optional bool stMicroareaPoloBase;
}

// IVCF (índice de vulnerabilidade clínico-funcional) of a visit: result, its date and the 13 signs.
struct IvcfThrift {
	1: optional i32 resultado;
	2: optional i64 dataResultado;
	3: optional bool stSgIdade;
	4: optional bool stSgPercepcaoSaude;
	5: optional bool stSgAvdInstrumental;
	6: optional bool stSgAvdBasica;
	7: optional bool stSgCognicao;
	8: optional bool stSgHumor;
	9: optional bool stSgAlcancePreensaoPinca;
	10: optional bool stSgCapAerobicaMuscular;
	11: optional bool stSgMarcha;
	12: optional bool stSgContinencia;
	13: optional bool stSgVisao;
	14: optional bool stSgAudicao;
	15: optional bool stSgComorbidade;
}
